// Stand-in for React Native's ReactActivityDelegate (the JS runtime is not part of this build):
// it shows a plain root view that names the main component.
package com.facebook.react;

import android.app.Activity;
import android.widget.TextView;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    /** Shows the root view of the main component. */
    public void onCreate() {
        // Unlike React Native, no JavaScript app starts; only the name's text is shown.
        TextView rootView = new TextView(activity);
        rootView.setText(mainComponentName);
        activity.setContentView(rootView);
    }
}
