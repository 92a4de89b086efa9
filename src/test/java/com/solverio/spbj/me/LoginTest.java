/*
 * Robolectric tests of phone-number login against a local StubServer. They cover the input checks,
 * the redraw of the personal tab after a login, and the return to guest state after logout and
 * after account cancellation. Each test clears the static user info and tab-switch flag, and
 * points MethodsRequest at a freshly started server. Afterwards it destroys every screen opened
 * through MeTestSupport.start and stops the server. Server answers arrive later, so tests wait
 * with waitUntil rather than asserting right after a tap.
 */
package com.solverio.spbj.me;

import static com.solverio.spbj.TestSupport.waitUntil;
import static com.solverio.spbj.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.solverio.spbj.R;
import com.solverio.spbj.activity.LoginActivity;
import com.solverio.spbj.activity.MoreSettingActivity;
import com.solverio.spbj.activity.fragment.PersonalFragment;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        MainApplication.userInfo = null;
        MainApplication.isShouldSwitchPersonalTab = false;
        // Port 0 lets the system choose a free port; baseUrl returns the matching address.
        server = StubServer.start(0);
        MethodsRequest.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        destroyAll();
        server.stop();
    }

    /**
     * Opens LoginActivity with the given intent (null for a plain start), types the number and
     * taps login; the network result comes later, so callers wait for isFinishing.
     */
    private static LoginActivity login(Intent intent, String mobile) {
        LoginActivity activity = start(Robolectric.buildActivity(LoginActivity.class, intent));
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        click(activity, R.id.btn_login);
        return activity;
    }

    @Test
    public void refusesEmptyAndMalformedNumbers() {
        LoginActivity activity = login(null, "");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("2380013800");
        click(activity, R.id.btn_login);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(MainApplication.userInfo);
    }

    @Test
    public void loginRedrawsPersonalTab() {
        PersonalFragment fragment = personal();
        View root = fragment.getView();
        assertEquals("立即登录", text(root, R.id.tv_name));
        root.findViewById(R.id.tv_name).performClick();
        // Tapping the name on the guest tab must start LoginActivity, and that very intent is
        // reused so the login runs with its extras.
        Intent intent = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity activity = login(intent, "13800138000");
        waitUntil(activity::isFinishing);
        assertTrue(MyUtils.isLogin());
        assertEquals("13800138000", text(root, R.id.tv_name));
        assertEquals("您还不是VIP会员", text(root, R.id.tv_vip_info));
        // A login begun from the tab leaves the switch flag false, unlike the actionStart path in
        // the next test.
        assertFalse(MainApplication.isShouldSwitchPersonalTab);
    }

    @Test
    public void logoutAndCancelReturnToGuest() {
        AppCompatActivity host = start(Robolectric.buildActivity(AppCompatActivity.class));
        // After a login begun by actionStart(host, false, true), the tab-switch flag is expected
        // to be set.
        LoginActivity.actionStart(host, false, true);
        waitUntil(login(shadowOf(host).getNextStartedActivity(), "13800138001")::isFinishing);
        assertTrue(MainApplication.isShouldSwitchPersonalTab);
        MoreSettingActivity settings = start(Robolectric.buildActivity(MoreSettingActivity.class));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_logout).getVisibility());
        click(settings, R.id.tv_logout);
        waitUntil(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyUtils.isLogin());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_logout).getVisibility());

        // Logs in again with a plain start so the account can then be cancelled.
        waitUntil(login(null, "13800138001")::isFinishing);
        settings = start(Robolectric.buildActivity(MoreSettingActivity.class));
        click(settings, R.id.ll_unregister);
        OkCancelDialog dialog = dialog(OkCancelDialog.class);
        // In this confirm dialog the left button goes ahead: the dialog closes, the toast reports
        // it, login is gone, userInfo remains with user type 0, and the cancel row hides.
        click(dialog, R.id.tv_dialog_left);
        assertFalse(dialog.isShowing());
        waitUntil(() -> "已注销账户".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyUtils.isLogin());
        assertEquals(0, MainApplication.userInfo.getUserType());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_unregister).getVisibility());
    }
}
