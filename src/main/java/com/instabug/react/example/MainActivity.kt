/*
 * Hosts the React Native app in an Android activity: it names the JavaScript root component and
 * builds a delegate whose Fabric setting follows the default entry point.
 */
package com.instabug.react.example

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "InstabugExample"

  /**
   * mainComponentName reads the getMainComponentName override above.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(
      this,
      mainComponentName,
      DefaultNewArchitectureEntryPoint.fabricEnabled
    )
}
