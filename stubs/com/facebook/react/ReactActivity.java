// Stand-in for React Native's ReactActivity: an Activity that runs the delegate that
// createReactActivityDelegate() returns.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate delegate;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        // Unlike React Native, the saved state is not passed to the delegate.
        delegate.onCreate();
    }

    public ReactActivityDelegate getReactActivityDelegate() {
        return delegate;
    }
}
