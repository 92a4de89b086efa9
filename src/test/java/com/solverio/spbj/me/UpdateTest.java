/*
 * Drives the upgrade entry of MoreSettingActivity against local HTTP servers and checks what the
 * user sees. The first test serves chosen JSON answers through a jsonServer that reads its body
 * from an AtomicReference on each request, so one activity can meet several answers in turn. The
 * second test uses StubServer and follows a real offer through download and install. Both tests
 * point MethodsRequest at their server with setBaseUrl before starting the activity, and tearDown
 * calls destroyAll after each test.
 */
package com.solverio.spbj.me;

import static com.solverio.spbj.TestSupport.waitUntil;
import static com.solverio.spbj.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solverio.spbj.R;
import com.solverio.spbj.activity.MoreSettingActivity;
import com.solverio.spbj.dialog.UpdateDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.view.CustomProgressDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String NO_UPDATE = "暂无新版本更新！";

    @After
    public void tearDown() {
        destroyAll();
    }

    /**
     * Builds an update answer with status 200 in which isOut, channels, versionSn and updateMode
     * vary per case, while content and appUrl stay fixed across cases.
     */
    private static String offer(int isOut, String channels, int versionSn, int updateMode) {
        return "{\"status\":200,\"data\":{\"isOut\":" + isOut + ",\"channels\":\"" + channels + "\",\"versionSn\":" + versionSn
                + ",\"content\":\"新版\",\"appUrl\":\"http://127.0.0.1:1/a.apk\",\"updateMode\":" + updateMode + "}}";
    }

    @Test
    public void everyNoUpdateAnswerShowsItsToast() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        HttpServer server = jsonServer(answer::get);
        try {
            MethodsRequest.setBaseUrl(url(server));
            Activity activity = start(Robolectric.buildActivity(MoreSettingActivity.class));
            // Each entry must end in the no-update toast with no dialog: a 200 without data, a
            // 400, an offer with isOut 1, an offer for another channel, an offer with versionSn 1,
            // and a final null entry that stands for a network failure.
            String[] answers = {"{\"status\":200}", "{\"status\":400,\"msg\":\"x\"}", offer(1, "huawei", 9, 1),
                    offer(0, "xiaomi", 9, 1), offer(0, "huawei", 1, 1), null};
            for (String body : answers) {
                // For the null entry the base URL is switched to DEAD_URL, so the request fails
                // instead of reaching the server.
                if (body == null) {
                    MethodsRequest.setBaseUrl(DEAD_URL);
                }
                answer.set(body);
                // Clearing the toast record keeps the wait below from matching the toast left by
                // the previous answer.
                ShadowToast.reset();
                click(activity, R.id.ll_upgrade);
                waitUntil(() -> NO_UPDATE.equals(ShadowToast.getTextOfLatestToast()));
                // Stays null across the whole loop, since none of these answers may open a dialog.
                assertNull(ShadowDialog.getLatestDialog());
            }

            // Restores the live server after the last loop entry left DEAD_URL in place.
            MethodsRequest.setBaseUrl(url(server));
            // This offer differs from the ones in the loop by using isOut 0, the huawei channel,
            // versionSn 9 and updateMode 3; confirming its dialog is expected to open the market
            // page for the app's package rather than download anything.
            answer.set(offer(0, "huawei", 9, 3));
            click(activity, R.id.ll_upgrade);
            click(dialog(UpdateDialog.class), R.id.tv_update);
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=com.solverio.spbj", market.getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offerDownloadsAndInstallsByMd5() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            MethodsRequest.setBaseUrl(server.baseUrl());
            Activity activity = start(Robolectric.buildActivity(MoreSettingActivity.class));
            // Uses the external cache directory when one exists, else the internal cache, with the
            // name spbj-1.1.0.apk; this is the file the app is expected to check before
            // downloading.
            File cached = new File(activity.getExternalCacheDir() == null ? activity.getCacheDir() : activity.getExternalCacheDir(), "spbj-1.1.0.apk");
            // Writes content that cannot match the package's MD5, which forces the download path.
            Files.write(cached.toPath(), "stale".getBytes());

            // a cached package with the wrong MD5 is dropped and downloaded again
            click(activity, R.id.ll_upgrade);
            UpdateDialog offer = dialog(UpdateDialog.class);
            assertTrue(((TextView) offer.findViewById(R.id.tv_update_content)).getText().toString().contains("新增视频模版"));
            click(offer, R.id.tv_update);
            // A progress dialog replaces the offer while the package downloads.
            assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
            // The download runs asynchronously, and the install intent appears only after it has
            // finished.
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // By then the progress dialog has been dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The package is handed over as a content URI of the app's file provider rather than
            // as a file path.
            assertEquals("com.solverio.spbj.provider", install.getData().getAuthority());
            // The stale bytes have been replaced by exactly the file that the stub server serves.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/spbj-1.1.0.apk").toPath()), Files.readAllBytes(cached.toPath()));

            // now the cached package matches: installed at once, nothing downloaded
            click(activity, R.id.ll_upgrade);
            click(dialog(UpdateDialog.class), R.id.tv_update);
            // The latest dialog is still the offer, so no progress dialog opened and nothing was
            // downloaded.
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            // The second install points at the same content URI as the first.
            assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            server.stop();
        }
    }
}
