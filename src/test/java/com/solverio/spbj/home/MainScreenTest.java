/*
 * Starts MainActivity under Robolectric and checks the home banner, the back-press path, and when
 * a web tab is added to the main pager. Each test first points MethodsRequest at DEAD_URL, so
 * network calls fail unless the test swaps in a StubServer. The static user in
 * MainApplication.userInfo is cleared after each test. The pager has 4 pages without the web tab
 * and 5 with it.
 */
package com.solverio.spbj.home;

import static com.solverio.spbj.home.HomeTestSupport.DEAD_URL;
import static com.solverio.spbj.home.HomeTestSupport.fragment;
import static com.solverio.spbj.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.fragment.HomeFragment;
import com.solverio.spbj.activity.fragment.TabLoadH5Fragment;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.dialog.ClosedAdvertDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.stx.xhb.xbanner.XBanner;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        // Any request that a test does not redirect fails at once instead of reaching a real
        // backend.
        MethodsRequest.setBaseUrl(DEAD_URL);
    }

    @After
    public void tearDown() {
        // userInfo is static and would leak into the next test.
        MainApplication.userInfo = null;
    }

    @Test
    public void bannerShowsTheLocalPageFirstThenTheBannerAdverts() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            MethodsRequest.setBaseUrl(server.baseUrl());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            XBanner banner = fragment(activity, HomeFragment.class).getView().findViewById(R.id.home_banner);
            ViewPager pages = (ViewPager) banner.getChildAt(0);
            // Three pages: the local page at 0 plus the two adverts of the four that are placed as
            // "banner".
            waitUntil(() -> pages.getAdapter().getCount() == 3);   // the two "banner" adverts of four
            ((View) pages.getAdapter().instantiateItem(pages, 0)).performClick();
            // The local page at 0 opens the VIP center.
            assertEquals(VIPCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            ((View) pages.getAdapter().instantiateItem(pages, 2)).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // An advert page opens its image URL from the stub server with ACTION_VIEW.
            assertEquals(server.baseUrl() + "files/banner2.png", page.getDataString());

            // the stored adverts bring the web tab on the next start
            UserAgreementHelper.setAcceptedUserAgreement(activity, true);
            // The adverts stored during the first start, plus the accepted agreement, add the
            // fifth page on a second start.
            assertEquals(5, pageCount(Robolectric.buildActivity(MainActivity.class).setup().get()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void backPressGivesVipTheExitHintAndOthersTheDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user is set after setup, so the VIP check happens at back press, not at start.
        MainApplication.userInfo = HomeTestSupport.user(1);
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        MainApplication.userInfo = HomeTestSupport.user(0);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClosedAdvertDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_stay).performClick();
        // Staying closes the dialog and leaves the activity running.
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        dialog.findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webTabOnlyWithAcceptedAgreementAndApptabAdvertOfType0() {
        // An apptab advert of type 1 with an accepted agreement still gives only 4 pages.
        saveAdvert(1);
        UserAgreementHelper.setAcceptedUserAgreement(MainApplication.getInstance(), true);
        assertEquals(4, pageCount(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // The type 1 row is removed so that only the type 0 advert counts from here.
        LitePal.deleteAll(AdvertModel.class, "advert_type = ?", "1");
        saveAdvert(0);
        UserAgreementHelper.setAcceptedUserAgreement(MainApplication.getInstance(), false);
        // Type 0 without the accepted agreement also gives 4; both are needed for the web tab.
        assertEquals(4, pageCount(Robolectric.buildActivity(MainActivity.class).setup().get()));

        UserAgreementHelper.setAcceptedUserAgreement(MainApplication.getInstance(), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, pageCount(activity));
        WebView webView = (WebView) fragment(activity, TabLoadH5Fragment.class).getView();
        ShadowWebView shadowWebView = shadowOf(webView);
        // The tab loads advert_param_1 of the type 0 advert built by saveAdvert.
        assertEquals("http://127.0.0.1:1/page0.html", shadowWebView.getLastLoadedUrl());
        String userId = AppBuildConfig.getInstance().getCustomUUIDToId(activity);
        // The page can pull the user id through the bridge registered as getUserInfoFromAndroid.
        assertEquals(userId, ((TabLoadH5Fragment.ParamsBridge) shadowWebView.getJavascriptInterface("getUserInfoFromAndroid")).getParams());
        shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
        // After load the id is pushed as well, through the function named in advert_param_3.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("receiveUser(\"" + userId + "\")"));
    }

    private static void saveAdvert(int type) {
        // Stores one apptab advert with LitePal; the type also picks its page URL, page0.html or
        // page1.html.
        new Gson().fromJson("{\"advert_location\":\"apptab\",\"advert_type\":" + type
                + ",\"advert_title\":\"福利\",\"advert_param_1\":\"http://127.0.0.1:1/page" + type
                + ".html\",\"advert_param_3\":\"receiveUser\"}", AdvertModel.class).save();
    }

    private static int pageCount(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.vp_main)).getAdapter().getCount();
    }
}
