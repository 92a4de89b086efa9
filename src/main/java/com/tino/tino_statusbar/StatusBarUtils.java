/*
 * Offers a short fluent chain: setFullView sets the window's status bar and returns a wrapper
 * around the activity, and setTextBlack then edits that window's decor flags and returns itself
 * for further calls.
 */
package com.tino.tino_statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Lays the activity out under a transparent status bar; setTextBlack picks dark or light status
 * bar text.
 */
public class StatusBarUtils {
    private final Activity activity;

    private StatusBarUtils(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtils setFullView(Activity activity) {
        // setStatusBarColor exists from API 21; LAYOUT_FULLSCREEN lets content draw beneath the
        // bar, and LAYOUT_STABLE keeps the insets fixed.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return new StatusBarUtils(activity);
    }

    public StatusBarUtils setTextBlack(boolean black) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is toggled, so the layout flags from setFullView survive;
        // the bit takes effect from API 23.
        decor.setSystemUiVisibility(black ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return this;
    }
}
