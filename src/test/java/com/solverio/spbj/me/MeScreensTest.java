/*
 * Robolectric tests of the 我的 screens against a StubServer. They cover sending feedback, the
 * contact and about pages, cache size and clearing in settings, and sharing from the personal tab.
 * They also cover the two-step withdrawal of consent that ends in clearing app data. Setup clears
 * the static user info and points MethodsRequest at a fresh server; teardown destroys opened
 * screens and stops the server. Values from the server arrive asynchronously, so tests wait for
 * them with waitUntil.
 */
package com.solverio.spbj.me;

import static com.solverio.spbj.TestSupport.waitUntil;
import static com.solverio.spbj.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.FileUtils;

import com.solverio.spbj.R;
import com.solverio.spbj.activity.AboutUsActivity;
import com.solverio.spbj.activity.ConsumerActivity;
import com.solverio.spbj.activity.MoreSettingActivity;
import com.solverio.spbj.activity.SuggestionActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;

import com.thl.waterframe.bean.WaterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import apache.rio.kluas_base.utils.SPUtils;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        MainApplication.userInfo = null;
        server = StubServer.start(0);
        MethodsRequest.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        destroyAll();
        server.stop();
    }

    @Test
    public void feedbackNeedsAMessage() {
        boolean[] started = {false};
        // The test waits for appStart to deliver a result before opening the feedback screen, then
        // waits for the QQ field to show 800012345.
        MethodsRequest.appStart(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                started[0] = true;
            }
        });
        waitUntil(() -> started[0]);
        SuggestionActivity activity = start(Robolectric.buildActivity(SuggestionActivity.class));
        waitUntil(() -> "800012345".equals(text(activity, R.id.tv_qq)));
        // With empty text, submit only toasts and the screen stays; with text, the request
        // completes, the screen finishes and a success toast appears.
        click(activity, R.id.btn_submit);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.as_et_suggestion)).setText("希望多一些模版");
        click(activity, R.id.btn_submit);
        waitUntil(activity::isFinishing);
        assertEquals("反馈成功，感谢您的反馈!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactAndAbout() {
        ConsumerActivity contact = start(Robolectric.buildActivity(ConsumerActivity.class));
        waitUntil(() -> "800012345".equals(text(contact, R.id.tv_qq)));
        AboutUsActivity about = start(Robolectric.buildActivity(AboutUsActivity.class));
        assertEquals("视频编辑", text(about, R.id.tv_app_name));
        assertEquals("版本：V1.0.0", text(about, R.id.tv_version));
    }

    @Test
    public void cacheSizeBeforeAndAfterClearing() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Both internal and external cache folders are emptied, so the only size measured is the 3
        // * 1024-byte junk file, shown as "3KB".
        FileUtils.deleteAllInDir(cache);
        FileUtils.deleteAllInDir(RuntimeEnvironment.getApplication().getExternalCacheDir());
        File junk = new File(cache, "junk/a.bin");
        junk.getParentFile().mkdirs();
        Files.write(junk.toPath(), new byte[3 * 1024]);
        // the watermark pictures that the start seeds are no cache
        waitUntil(() -> LitePal.findAll(WaterModel.class).size() == 6
                && LitePal.findAll(WaterModel.class).get(5).getF_MarkFileLocalUrl() != null);
        // The sixth watermark's picture must survive the clearing while the junk file goes.
        File mark = new File(LitePal.findAll(WaterModel.class).get(5).getF_MarkFileLocalUrl());
        MoreSettingActivity activity = start(Robolectric.buildActivity(MoreSettingActivity.class));
        assertEquals("3KB", text(activity, R.id.tv_cache_size));
        click(activity, R.id.ll_clear_cache);
        // After clearing, the size reads "0K", a different format from "3KB".
        waitUntil(() -> "0K".equals(text(activity, R.id.tv_cache_size)));
        assertFalse(junk.exists());
        assertTrue(mark.exists());
    }

    @Test
    public void appSharedFromPersonalTab() {
        View root = personal().requireView();
        // Waits until the start has stored a non-empty share_info before sharing.
        waitUntil(() -> !"".equals(SPUtils.get(RuntimeEnvironment.getApplication(), "share_info", "")));
        root.findViewById(R.id.ll_share).performClick();
        // Robolectric has neither QQ nor WeChat installed, so each target only shows a toast.
        click(dialog(ShareDialog.class), R.id.tv_share_qq);
        assertEquals("尚未安装QQ！", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.ll_share).performClick();
        click(dialog(ShareDialog.class), R.id.tv_share_pyq);
        assertEquals("尚未安装微信！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a button of the latest shown AlertDialog, then idles the main looper so the click's
     * follow-up runs before assertions.
     */
    private static void answer(int button) {
        AlertDialog dialog = dialog(AlertDialog.class);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentWithdrawalAsksTwice() {
        View root = personal().requireView();
        root.findViewById(R.id.ll_cancel_user_data).performClick();
        Dialog first = dialog(AlertDialog.class);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the first question opens nothing new: the latest dialog is still the first
        // one.
        assertSame(first, ShadowDialog.getLatestDialog());

        root.findViewById(R.id.ll_cancel_user_data).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = dialog(AlertDialog.class);
        // Accepting the first question brings a second that starts with "由于您不同意"; accepting that
        // shows a ProgressDialog.
        assertTrue(((TextView) second.findViewById(android.R.id.message)).getText().toString().startsWith("由于您不同意"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // One second of looper time lets the delayed step run; the toast comes from utilcode with
        // its own view, so its text is read from android.R.id.message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        // utilcode's toast shows its own view
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已清除用户数据", ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Data is cleared only after another second of looper time; before that the shadow reports
        // it as not cleared.
        assertFalse(shadowOf(manager).isApplicationUserDataCleared());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }
}
