/*
 * Ties the NDK crash module to the SDK lifecycle, driving a shared NDKCrashManagerImpl from the
 * SDK's enabled or disabled state. start applies the current state at once and then follows
 * changes from the state event bus until stop disposes that subscription. Enabling starts the
 * manager a single time. Disabling tears down the native handler, the captors and the manager's
 * subscriptions. init registers the diagnostics incident type and the cache-directory watchers,
 * and wake and sleep pass session and flush signals on.
 */
package com.instabug.ndkcrash;

import android.content.Context;
import android.os.Build;

import com.instabug.commons.di.CommonsLocator;
import com.instabug.commons.diagnostics.di.DiagnosticsLocator;
import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugState;
import com.instabug.library.core.eventbus.InstabugStateEventBus;
import com.instabug.library.core.eventbus.eventpublisher.IBGCompositeDisposable;
import com.instabug.library.core.plugin.Plugin;
import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.di.NdkServiceLocator;
import com.instabug.ndkcrash.diagnostics.NDKCrashIncidentType;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;


/**
 * Handles NDK crash lifecycle service.
 */
public class NDKCrashPlugin extends Plugin {
    /**
     * Taken from the service locator; handleSDKState casts it to NDKCrashManagerImpl, so any other
     * implementation there would throw ClassCastException.
     */
    private final NDKCrashManager ndkCrashManager;

    // to handle the enabling disabling sdk state
    private Disposable instabugStateDisposable;


    /**
     * Builds an instance for this plugin.
     */
    public NDKCrashPlugin() {
        ndkCrashManager = NdkServiceLocator.INSTANCE.getCrashManager();
    }

    /**
     * A function to check SDK state and react to the state.
     *
     * @param state to act upon
     */
    private void handleSDKState(InstabugState state) {
        // The isStarted guard keeps repeated ENABLED values, such as the one from start followed
        // by one from the bus, from applying the feature state and subscribing twice.
        if (state == InstabugState.ENABLED) {
            NDKCrashManagerImpl manager = (NDKCrashManagerImpl) ndkCrashManager;
            if (!manager.isStarted) {
                manager.isStarted = true;
                InstabugSDKLogger.d("IBG-NDK", "onSDKStarted");
                manager.applyFeatureState();
                manager.subscribeToEvents();
            }

        } else if (state == InstabugState.DISABLED) {
            NDKCrashManagerImpl manager = (NDKCrashManagerImpl) ndkCrashManager;
            // Cleared first so that a later ENABLED event runs the startup again.
            manager.isStarted = false;
            // the native handler is only registered for enabled feature on API 21 and above
            if (NdkServiceLocator.INSTANCE.getConfigurations().getFeatureState() == Feature.State.ENABLED
                    && NdkServiceLocator.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // A missing native library surfaces as UnsatisfiedLinkError; it is logged so
                    // disabling still goes on to stop the captors and dispose subscriptions.
                    NDKCrashManagerImpl.unregisterNDKCrashHandler();
                } catch (UnsatisfiedLinkError e) {
                    InstabugSDKLogger.e("IBG-NDK", e.toString());
                }
                CommonsLocator.getCaptorsRegistry().stop(1, 1);
            }
            CompositeDisposable disposables = manager.disposables;
            if (disposables != null && !disposables.isDisposed()) {
                // Nulled after disposal; the core-events container below is disposed but keeps its
                // reference.
                manager.disposables.dispose();
                manager.disposables = null;
            }
            IBGCompositeDisposable coreEventsDisposables = manager.ibgDisposables;
            if (coreEventsDisposables != null) {
                coreEventsDisposables.dispose();
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        //Attach NDK incident type provider to calibration diagnostics
        DiagnosticsLocator.setNdkIncidentTypeGetter(NDKCrashIncidentType::new);
        // register this module as a watcher of the shared cache directories
        CommonsLocator.getCrashesCacheDir().addWatcher(1);
        CoreServiceLocator.getReproScreenshotsCacheDir().addWatcher(1);
        CoreServiceLocator.getHubDataWatcher().addWatcher(1);
    }

    @Override
    public void wake() {
        // Each new session is handed straight to the manager.
        ndkCrashManager.onNewSession();
    }

    @Override
    public void sleep() {
        CommonsLocator.getCaptorsRegistry().force(1, 1);
    }

    @Override
    public void start(Context context) {
        // Runs the handler synchronously with the current state before subscribing, so the module
        // is configured even if no state event follows.
        handleSDKState(Instabug.isEnabled() ? InstabugState.ENABLED : InstabugState.DISABLED);
        // update NDK crash module according to the SDK state
        instabugStateDisposable = InstabugStateEventBus.getInstance()
                .getEventObservable()
                .subscribe(this::handleSDKState);
    }

    @Override
    public void stop() {
        // The null check covers stop being called before start.
        if (instabugStateDisposable != null && !instabugStateDisposable.isDisposed()) {
            instabugStateDisposable.dispose();
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return NdkServiceLocator.INSTANCE.getConfigurations().getFeatureState() == Feature.State.ENABLED;
    }

    @Override
    public long getLastActivityTime() {
        // A fixed 0 is reported whatever the crash activity.
        return 0;
    }

}
