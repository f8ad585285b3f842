package com.instabug.ndkcrash.diagnostics

import com.instabug.library.Feature
import com.instabug.ndkcrash.di.NdkServiceLocator

/** Any state but ENABLED yields false. */
internal val FeatureEnabledCheck = {
    NdkServiceLocator.getConfigurations().featureState == Feature.State.ENABLED
}
