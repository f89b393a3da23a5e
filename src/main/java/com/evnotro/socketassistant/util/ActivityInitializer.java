/*
 * Per-activity window setup: keeps the screen on while the activity is shown, so the live
 * readings stay visible without the phone going to sleep.
 */
package com.evnotro.socketassistant.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityInitializer {

    public void initialize(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
