/*
 * Covers template screens against three backends: the StubServer for normal data,
 * HomeTestSupport's JSON server for empty or hot-only answers, and DEAD_URL for failed loads. Both
 * servers and the static user are released in tearDown, so a test that starts one does not stop it
 * itself. Checked are the home recommend grid and its VIP gate, the template tabs and pages, the
 * empty and failed states, the collection list fed from the detail screen, and the VIP center's
 * pay button.
 */
package com.solverio.spbj.home;

import static com.solverio.spbj.home.HomeTestSupport.DEAD_URL;
import static com.solverio.spbj.home.HomeTestSupport.fragment;
import static com.solverio.spbj.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.MyTemplateCollectionActivity;
import com.solverio.spbj.activity.TemplateDetailActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.fragment.HomeFragment;
import com.solverio.spbj.activity.fragment.TemplateFragment;
import com.solverio.spbj.activity.fragment.TemplateTypeFragment;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.net.MethodsRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateScreensTest {
    /**
     * Set only by tests that start it; tearDown stops it if it was set.
     */
    private StubServer server;
    /**
     * Same rule as server, for the JSON server.
     */
    private HttpServer jsonServer;

    @After
    public void tearDown() {
        MainApplication.userInfo = null;
        if (server != null) {
            server.stop();
        }
        if (jsonServer != null) {
            jsonServer.stop(0);
        }
    }

    @Test
    public void vipTemplateOpensVipCenterUnlessTheUserIsVip() throws Exception {
        startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = fragment(activity, HomeFragment.class).getView().findViewById(R.id.rcv_template_recommend);
        // The second cell appearing means the recommend list has loaded and been laid out.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        View free = grid.findViewHolderForAdapterPosition(0).itemView;
        View vip = grid.findViewHolderForAdapterPosition(1).itemView;
        // a cell with its spacing on both sides fits its column
        assertTrue(free.getLayoutParams().width + 2 * HomeFragment.KItemSpace <= grid.getWidth() / 2);
        // Cell 0 is a free template with its VIP flag hidden; cell 1 is a VIP one with it shown.
        assertEquals(View.GONE, free.findViewById(R.id.iv_vip_flag).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_vip_flag).getVisibility());

        MainApplication.userInfo = HomeTestSupport.user(0);
        vip.performClick();
        // A non-VIP tap on a VIP template opens the VIP center instead of the template.
        assertEquals(VIPCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MainApplication.userInfo = HomeTestSupport.user(1);
        vip.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A VIP user gets the detail screen, with the tapped template (id 3) passed as a
        // Serializable extra.
        assertEquals(3, ((VideoModelVo.VideoBean) detail.getSerializableExtra("template")).getId());
    }

    @Test
    public void templateTabsSkipHotLabelsAndFollowTapAndSwipe() throws Exception {
        startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = fragment(activity, TemplateFragment.class).getView();
        // The first child of the ctl_top strip holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.ctl_top)).getChildAt(0);
        ViewPager pager = root.findViewById(R.id.vp_main);
        // The server's list holds a hot label as well; only two tabs appear because it is skipped.
        waitUntil(() -> tabs.getChildCount() == 2);
        assertEquals("节日", title(tabs, 0).getText().toString());
        assertEquals("旅行", title(tabs, 1).getText().toString());
        // The selected tab's title is drawn larger than the others.
        assertTrue(title(tabs, 0).getTextSize() > title(tabs, 1).getTextSize());
        // the skipped hot label leaves the first tab shown without left padding
        assertEquals(0, ((ViewGroup.MarginLayoutParams) tabs.getChildAt(0).getLayoutParams()).leftMargin);

        // Tapping a tab moves the pager, and the larger title follows.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(title(tabs, 1).getTextSize() > title(tabs, 0).getTextSize());
        // Waits for page 1's grid to load its two templates, then idles the looper so the grid is
        // laid out before widths are read.
        waitUntil(() -> pageGrid(pager, 1).getAdapter().getItemCount() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = pageGrid(pager, 1);
        assertTrue(grid.getChildAt(0).getLayoutParams().width + 2 * TemplateTypeFragment.KItemSpace <= grid.getWidth() / 2);

        // Moving the pager, as a swipe does, moves the larger title back to tab 0.
        pager.setCurrentItem(0);
        assertTrue(title(tabs, 0).getTextSize() > title(tabs, 1).getTextSize());
    }

    @Test
    public void emptyAndFailedListsSaySo() throws Exception {
        MethodsRequest.setBaseUrl(DEAD_URL);
        View failed = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), TemplateFragment.class).getView();
        waitUntil(() -> "数据加载失败!".equals(stateText(failed)));
        // The failed load also toasts, besides setting the state text.
        assertEquals("获取数据失败！", ShadowToast.getTextOfLatestToast());

        Map<String, String> bodies = new HashMap<>();
        // A list with only the hot label leaves no tab at all, so the fragment shows its empty
        // state.
        bodies.put("typeList", "{\"status\":200,\"data\":[{\"id\":100,\"templateTypeName\":\"热门\",\"hotLabel\":true}]}");
        jsonServer = HomeTestSupport.jsonServer(bodies);
        MethodsRequest.setBaseUrl(HomeTestSupport.url(jsonServer));
        View onlyHot = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), TemplateFragment.class).getView();
        waitUntil(() -> "暂无数据!".equals(stateText(onlyHot)));

        // The handler reads this map on every request, so changing it changes the next answers
        // without restarting the server.
        bodies.put("typeList", "{\"status\":200,\"data\":[{\"id\":1,\"templateTypeName\":\"节日\",\"hotLabel\":false}]}");
        bodies.put("template/list", "{\"status\":200,\"data\":{\"data\":[]}}");
        View emptyType = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), TemplateFragment.class).getView();
        ViewPager pager = emptyType.findViewById(R.id.vp_main);
        // One type with an empty template list gives one page whose own state says 暂无数据！ with a
        // full-width mark, unlike the fragment's half-width one.
        waitUntil(() -> pager.getChildCount() == 1 && "暂无数据！".equals(stateText(pager.getChildAt(0))));
    }

    @Test
    public void collectedTemplateShowsInTheCollectionUntilUncollected() {
        // A free template built from JSON; its preview URL is only checked, not loaded.
        VideoModelVo.VideoBean template = new Gson().fromJson("{\"id\":4,\"templateName\":\"城市漫步\",\"templateAuthority\":\"FREE\","
                + "\"templateVideo\":\"http://127.0.0.1:1/files/preview1.mp4\"}", VideoModelVo.VideoBean.class);
        Intent intent = new Intent(MainApplication.getInstance(), TemplateDetailActivity.class).putExtra("template", template);
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class, intent).setup().get();
        assertEquals("城市漫步", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://127.0.0.1:1/files/preview1.mp4", shadowOf((VideoView) detail.findViewById(R.id.vv_preview)).getVideoURIString());
        // The first tap collects the template.
        detail.findViewById(R.id.tv_collect).performClick();

        // The controller is kept so that the collection screen can be paused and resumed later.
        ActivityController<MyTemplateCollectionActivity> controller = Robolectric.buildActivity(MyTemplateCollectionActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rcv_collection);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        // Tapping the collected item opens it again with the same template (id 4).
        assertEquals(4, ((VideoModelVo.VideoBean) opened.getSerializableExtra("template")).getId());

        detail.findViewById(R.id.tv_collect).performClick();
        // The collection reloads on resume, so the uncollect made on the detail screen shows up:
        // no items and the state text visible.
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_state).getVisibility());
    }

    @Test
    public void purchaseAnswersUnpaid() {
        VIPCenterActivity activity = Robolectric.buildActivity(VIPCenterActivity.class).setup().get();
        TextView state = activity.findViewById(R.id.tv_vip_state);
        assertEquals("普通用户，未开通VIP", state.getText().toString());
        activity.findViewById(R.id.tv_pay).performClick();
        // Paying without completing a payment toasts, and the VIP state text stays as it was.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未完成支付"));
        assertEquals("普通用户，未开通VIP", state.getText().toString());
    }

    /**
     * Starts the stub server on a free port and points MethodsRequest at it; tearDown stops it.
     */
    private void startServer() throws Exception {
        server = StubServer.start(0);
        MethodsRequest.setBaseUrl(server.baseUrl());
    }

    private static TextView title(ViewGroup tabs, int index) {
        return tabs.getChildAt(index).findViewById(R.id.tv_title);
    }

    private static RecyclerView pageGrid(ViewPager pager, int position) {
        // The adapter's fragment for the position is asked for its template grid; this needs the
        // page's view to exist already.
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView().findViewById(R.id.rcv_template);
    }

    private static String stateText(View root) {
        // The text of a screen's tv_state view, which these screens use for empty or failed loads.
        return ((TextView) root.findViewById(R.id.tv_state)).getText().toString();
    }
}
