/*
 * Checks the first-run flow: launch builds the launcher, answers its agreement dialog and returns
 * whatever intent the launcher started. The tests then build MainActivity from that intent to
 * inspect its four tabs and their link to the pager. The last test points network requests at a
 * stub server. It checks that a first start stores an encrypted guest user with its free save
 * counters, and that a second start restores that user at once and then posts a refreshed copy
 * over EventBus. The base URL, userInfo and the EventBus registration are reset in finally.
 */
package com.solverio.spbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.solverio.spbj.activity.LauncherActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.view.CommonTabLayout;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;

import apache.rio.kluas_base.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The start: launcher, user agreement, main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the app and answers the agreement; returns the intent the launcher started, if any. */
    static Intent launch(boolean accept) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The agreement dialog is the latest dialog, shown while the launcher is set up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the button, the finish and any start, run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Either answer must close the launcher.
        assertTrue(launcher.isFinishing());
        // Returns null when nothing was started, which the decline test relies on.
        return shadowOf(launcher).getNextStartedActivity();
    }

    static String tabTitle(CommonTabLayout tabs, int i) {
        // Each tab child carries its title in tv_title.
        return ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void acceptingTheAgreementOpensTheMainScreenWithItsTabs() {
        Intent next = launch(true);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The acceptance is stored, so it outlives the launcher.
        assertTrue(UserAgreementHelper.isAcceptedUserAgreement(RuntimeEnvironment.getApplication()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        CommonTabLayout tabs = main.findViewById(R.id.ctl_main);
        assertEquals(4, tabs.getChildCount());
        assertEquals("首页", tabTitle(tabs, 0));
        assertEquals("视频模版", tabTitle(tabs, 1));
        assertEquals("编辑工具", tabTitle(tabs, 2));
        assertEquals("我的", tabTitle(tabs, 3));
        // The pager opens on the first page, and the first tab's icon shows as selected.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertTrue(tabs.getChildAt(0).findViewById(R.id.iv_icon).isSelected());

        // a second start goes straight to the main screen
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningKeepsTheAgreementPending() {
        // Declining starts nothing and stores no acceptance.
        assertNull(launch(false));
        assertFalse(UserAgreementHelper.isAcceptedUserAgreement(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void tabsSwitchByTapAndBySwipe() {
        // Built without the launcher's intent, which the tab behavior does not need.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonTabLayout tabs = main.findViewById(R.id.ctl_main);
        ViewPager pager = main.findViewById(R.id.vp_main);

        // A tap on a tab moves the pager and moves the selection from tab 0 to that tab.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).findViewById(R.id.iv_icon).isSelected());
        assertFalse(tabs.getChildAt(0).findViewById(R.id.iv_icon).isSelected());

        // Setting the page directly, as a swipe does, must move the tab selection the other way.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(3).findViewById(R.id.iv_icon).isSelected());
        assertFalse(tabs.getChildAt(2).findViewById(R.id.iv_icon).isSelected());
    }

    public static class UserCatcher {
        final List<UserVo> users = new ArrayList<>();

        @Subscribe
        public void onUser(UserVo user) {
            users.add(user);
        }
    }

    @Test
    public void firstStartStoresTheGuestAndALaterStartRefreshesIt() throws Exception {
        // Port 0 here; baseUrl then gives the address the requests must use.
        StubServer server = StubServer.start(0);
        UserCatcher catcher = new UserCatcher();
        try {
            MethodsRequest.setBaseUrl(server.baseUrl());
            Context app = RuntimeEnvironment.getApplication();
            // Clearing the cached user makes MainActivity act as on a first start.
            MainApplication.userInfo = null;
            Robolectric.buildActivity(MainActivity.class).setup();
            // The guest arrives from the server on another thread, so the test waits until
            // login_info is stored.
            TestSupport.waitUntil(() -> !"".equals(SPUtils.get(app, "login_info", "")));
            // The stored value is encrypted JSON, decrypted and then parsed with Gson.
            UserVo stored = new Gson().fromJson(MyUtils.decryptString((String) SPUtils.get(app, "login_info", "")), UserVo.class);
            assertEquals(0, stored.getUserType());
            // Both the total and the remaining-use counters start at the server's free save count.
            assertEquals(stored.getVideoFreeSaveTimes(), SPUtils.get(app, "video_server_times", -1));
            assertEquals(stored.getVideoFreeSaveTimes(), SPUtils.get(app, "video_server_times_use", -1));

            // a later start reads the stored user back, refreshes it from the server and posts it
            MainApplication.userInfo = null;
            EventBus.getDefault().register(catcher);
            Robolectric.buildActivity(MainActivity.class).setup();
            // userInfo is restored during setup, before any reply, while the refreshed user
            // arrives later over EventBus.
            assertEquals(stored.getId(), MainApplication.userInfo.getId());
            TestSupport.waitUntil(() -> !catcher.users.isEmpty());
            assertEquals(stored.getToken(), catcher.users.get(0).getToken());
        } finally {
            // Undoes the subscriber, the base URL and the server, so later tests start without
            // them.
            EventBus.getDefault().unregister(catcher);
            MethodsRequest.setBaseUrl(null);
            server.stop();
        }
    }
}
