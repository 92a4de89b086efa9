/*
 * Tests the base activity's title bar and location handling through VideoWaterMarkAddActivity,
 * started with a path extra for a video that does not exist. setUp starts a StubServer for
 * FhAmapLocationManager's lookups and clears AppConfig's static location, weather and temperature,
 * so a value from an earlier test cannot satisfy the wait in the location test. tearDown resets
 * the base URL and stops the server. Robolectric's shadows grant permissions, switch the GPS
 * provider on or off and inject a location fix.
 */
package com.thl.waterframe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fh.amap.map.utils.FhAmapLocationManager;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.VideoWaterMarkAddActivity;
import com.solverio.spbj.TestSupport;
import com.thl.waterframe.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseAppActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        FhAmapLocationManager.setBaseUrl(server.baseUrl());
        AppConfig.locationStr = null;
        AppConfig.weatherStr = null;
        AppConfig.temp = null;
    }

    @After
    public void tearDown() {
        FhAmapLocationManager.setBaseUrl(null);
        server.stop();
    }

    /**
     * Builds the activity through setup(), so it is created, started and resumed before any check
     * runs.
     */
    private static VideoWaterMarkAddActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWaterMarkAddActivity.class);
        intent.putExtra("path", "/nowhere/in.mp4");
        return Robolectric.buildActivity(VideoWaterMarkAddActivity.class, intent).setup().get();
    }

    @Test
    public void titleBarShowsBackTextOrIcon() {
        VideoWaterMarkAddActivity activity = start();
        View back = activity.findViewById(R.id.pub_title_back);
        View menu = activity.findViewById(R.id.pub_title_menu);
        assertEquals("加水印", ((TextView) activity.findViewById(R.id.pub_title_title)).getText().toString());
        assertEquals("保存", ((TextView) activity.findViewById(R.id.pub_title_menu_text)).getText().toString());
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The back button finishes the activity.
        back.performClick();
        assertTrue(activity.isFinishing());

        // The two-argument form with false hides both the back button and the menu.
        activity.initPubTitleBar("标题", false);
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());

        // Passing empty text and an icon resource shows the menu as that icon; the shadow records
        // which resource the drawable was created from.
        activity.initPubTitleBar("标题", false, "", android.R.drawable.ic_menu_save);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(android.R.drawable.ic_menu_save,
                shadowOf(((ImageView) activity.findViewById(R.id.pub_title_menu_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted but GPS is off, so starting the activity must open a dialog
        // asking the user to turn GPS on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请打开gps", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void locationFixBringsAddressAndWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions and an enabled GPS provider let the activity receive fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        VideoWaterMarkAddActivity activity = start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // near the second of the stand-in's places (Shanghai), not the first
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // Gives the fix a current timestamp.
        fix.setTime(System.currentTimeMillis());
        // Delivered through the shadow LocationManager to the listeners the activity registered.
        shadowOf(locationManager).simulateLocation(fix);
        // Address and weather arrive asynchronously from the stub server, so the test waits on the
        // temperature and then checks all three values.
        TestSupport.waitUntil(() -> AppConfig.temp != null);
        assertEquals("上海市黄浦区外滩街道中山东一路", AppConfig.locationStr);
        assertEquals("小雨", AppConfig.weatherStr);
        assertEquals("18", AppConfig.temp);

        // the text watermark defaults to them
        LinearLayout tabs = activity.findViewById(R.id.ll_water_classfy);
        // The last child of the tab strip is the text watermark tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // The default text joins the address, weather and temperature with spaces and appends ℃ to
        // the temperature.
        assertEquals("上海市黄浦区外滩街道中山东一路 小雨 18℃", ((EditText) activity.findViewById(R.id.et_water_text)).getText().toString());
    }
}
