/*
 * Robolectric checks of two helpers. MainPackageUtil keeps the values from its first init, and
 * regenerates its stored device id when the stored value is empty. CustomProgressDialog applies
 * values set before show when its views are built, and applies later values straight to the shown
 * views.
 */
package com.solverio.spbj.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.green.mainlibrary.utils.MainPackageUtil;
import com.solverio.spbj.R;
import com.solverio.spbj.view.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void mainPackageUtilKeepsFirstInitAndDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        // The app has already initialised the util at start, so this second init with other values
        // must be ignored: package and channel stay the app's own.
        MainPackageUtil.init("other.package", "9.9", 99, "other");
        MainPackageUtil util = MainPackageUtil.getInstance();
        assertEquals("com.solverio.spbj", util.getPackageName());
        assertEquals("huawei", util.getChannel());

        String id = util.getDeviceId(context);
        // Both getters must return the same stored id.
        assertEquals(id, util.getCustomDeviceID(context));
        // a stored empty id counts as missing
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_device_id", "").commit();
        // After the stored id is blanked, a new non-empty id is made that differs from the first.
        String replaced = util.getDeviceId(context);
        assertFalse(replaced.isEmpty());
        assertNotEquals(id, replaced);
    }

    @Test
    public void progressDialogAppliesValuesBeforeAndAfterShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomProgressDialog dialog = new CustomProgressDialog(activity);
        // A one-element array lets the lambda record the click, since a captured local must be
        // effectively final.
        final boolean[] clicked = {false};
        // Set before show: 42 must appear as "42%" and move the seek bar to 42 once the views
        // exist.
        dialog.setProgress(42);
        dialog.setContent("正在处理");
        dialog.setActionName("停止");
        dialog.setActionClickListener(v -> clicked[0] = true);
        dialog.show();
        TextView action = dialog.findViewById(R.id.tv_action);
        assertEquals("42%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(42, ((SeekBar) dialog.findViewById(R.id.sb_progress)).getProgress());
        assertEquals("正在处理", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("停止", action.getText().toString());
        // The action button has its text but stays hidden until setActionVisible(true); the dialog
        // cannot be cancelled.
        assertEquals(View.GONE, action.getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.setProgress(80);
        dialog.setActionVisible(true);
        // Null content leaves the previous text in place instead of clearing it.
        dialog.setContent(null);
        assertEquals("80%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("正在处理", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        assertTrue(clicked[0]);
    }
}
