/*
 * Robolectric tests for the application object. One test waits for the watermark seeding that the
 * app's start launches, then checks the categories, the watermark rows and their picture files in
 * LitePal. It then runs the seeding again to show that nothing is added twice. The other test
 * stores a login and checks that a fresh MainApplication sees it until logout clears it.
 */
package com.solverio.spbj.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solverio.spbj.TestSupport;
import com.solverio.spbj.app.MainApplication;
import com.thl.waterframe.bean.UserModel;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.config.AppFileConfig;
import com.thl.waterframe.config.PreferenceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameApplicationTest {

    /**
     * Ready only when there are 3 categories and 6 watermarks and the sixth row already has its
     * demo path, so rows stored before their paths are filled do not count.
     */
    private static boolean seeded() {
        List<WaterModel> waters = LitePal.findAll(WaterModel.class);
        return LitePal.findAll(WaterClassfyModel.class).size() == 3 && waters.size() == 6
                && waters.get(5).getF_DemoFileLocalUrl() != null;
    }

    @Test
    public void startSeedsWatermarksFromAssetsOnce() throws Exception {
        // MainApplication.onCreate has started initWaterData on two threads
        TestSupport.waitUntil(FrameApplicationTest::seeded);
        assertEquals("时间", LitePal.findFirst(WaterClassfyModel.class).getF_ClassfyName());
        for (WaterModel water : LitePal.findAll(WaterModel.class)) {
            File mark = new File(water.getF_MarkFileLocalUrl());
            File demo = new File(water.getF_DemoFileLocalUrl());
            // Each mark picture must sit directly in the AppFileConfig cache folder, and its name
            // must be the tail of its remote url.
            assertEquals(AppFileConfig.getCacheFile(), mark.getParentFile());
            assertTrue(mark.length() > 0 && demo.length() > 0);
            assertTrue(water.getF_MarkFileUrl().endsWith(mark.getName()));
        }
        assertEquals("定位", LitePal.where("f_waterid = ?", "3").find(WaterModel.class).get(0).getF_WaterName());

        // Seeds again over complete data; the sleep gives background work time to end before the
        // counts must still read 3 and 6.
        MainApplication.getInstance().initWaterData();
        Thread.sleep(500);
        assertEquals(3, LitePal.findAll(WaterClassfyModel.class).size());
        assertEquals(6, LitePal.findAll(WaterModel.class).size());
    }

    @Test
    public void loginIsKeptInLitePalUntilLogout() {
        Context context = RuntimeEnvironment.getApplication();
        UserModel user = new UserModel();
        user.setF_UserId("u42");
        // setLoginIn is expected to write the user id under "uid_of_login" in the
        // PreferenceConfig.NAME preferences.
        MainApplication.getInstance().setLoginIn(user);
        assertEquals("u42", context.getSharedPreferences(PreferenceConfig.NAME, 0).getString("uid_of_login", null));

        // a new start finds the stored user
        MainApplication restarted = new MainApplication();
        // The new instance never goes through onCreate, so the stored login must be found without
        // it.
        assertTrue(restarted.isLogin());
        assertEquals("u42", restarted.mUser.getF_UserId());

        restarted.setLoginOut();
        // Logout leaves an empty string under the key rather than removing it, and a further fresh
        // instance reports no login.
        assertEquals("", context.getSharedPreferences(PreferenceConfig.NAME, 0).getString("uid_of_login", null));
        assertFalse(new MainApplication().isLogin());
    }
}
