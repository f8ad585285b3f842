package com.instabug.ndkcrash.diagnostics

import com.instabug.library.Feature
import com.instabug.ndkcrash.configurations.NDKCrashPreferences
import com.instabug.ndkcrash.di.NdkServiceLocator

/**
 * The cast holds only because the locator builds NDKCrashPreferences; any state but ENABLED yields
 * false.
 */
internal val FeatureEnabledCheck = {
    (NdkServiceLocator.getConfigurations() as NDKCrashPreferences).featureState == Feature.State.ENABLED
}
