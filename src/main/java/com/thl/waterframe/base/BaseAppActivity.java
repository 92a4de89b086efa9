/*
 * Base activity that gives every screen shared behaviour: login checks delegated to the
 * application, a lazily created photo helper whose pending photo Uri survives activity recreation,
 * analytics page tracking in onResume and onPause, and helpers that fill and recolour a common
 * title bar. It also drives a location flow: setLocation asks for GPS when it is off and resumes
 * through onActivityResult, startLocation requests a fix, onLocationChanged stores a place name in
 * AppConfig once, and the two getWeather overloads resolve an area code and store the current
 * weather and temperature in AppConfig.
 */
package com.thl.waterframe.base;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.fh.amap.api.base.AmapBaseObserver;
import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.WbaseModel;
import com.fh.amap.api.bean.WeatherModel;
import com.fh.amap.map.utils.FhAmapLocationManager;
import com.thl.framework.base.BaseActivity;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.R;
import com.thl.waterframe.config.AppConfig;
import com.thl.waterframe.utils.PhotoHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseAppActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key for the pending photo Uri, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    public static final String EXTRA_RESTORE_PHOTO = "extra_photo";
    private PhotoHelper mPhotoHelper;
    public BaseAppActivity() {
    }
    @Override
    public boolean isLogin() {
        // Reads the application's static instance, so it relies on the application's onCreate
        // having set mContext.
        return FrameApplication.mContext.isLogin();
    }
    /**
     * 拍照辅助类
     */
    protected PhotoHelper getPhotoHelper() {
        // Created on first use; saving state also creates it if no photo was ever taken.
        if (mPhotoHelper == null) {
            mPhotoHelper = new PhotoHelper(this);
        }
        return mPhotoHelper;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the Uri of a photo in progress so it can be handed back to the helper if the
        // system recreates the activity.
        Uri uri = getPhotoHelper().getPhoto();
        if (uri != null) {
            outState.putParcelable(EXTRA_RESTORE_PHOTO, uri);
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing bundle or missing Uri leaves the helper unchanged.
        if (savedInstanceState != null) {
            Uri uri = savedInstanceState.getParcelable(EXTRA_RESTORE_PHOTO);
            if (uri != null) {
                getPhotoHelper().setPhoto(uri);
            }
        }
    }
    @Override
    public void initData() {
    }
    @Override
    public boolean isMustLogin() {
        return false;
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the concrete subclass name, so each screen is tracked separately;
        // onPause closes the page under the same name.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }
    /**
     * 设置头部标题
     */
    protected void initPubTitleBar(String title, boolean isShowBack) {
        // The shorter overloads fill in defaults, empty text and iconId -1, which the full version
        // treats as no menu content.
        initPubTitleBar(title, isShowBack, "");
    }

    /**
     * 设置头部标题
     * @param title 标题
     * @param isShowBack 是否展示返回
     * @param text 文本
     */
    protected void initPubTitleBar(String title, boolean isShowBack, String text) {
        initPubTitleBar(title, isShowBack, text, -1);
    }
    /**
     * 设置头部标题
     * @param title 标题
     * @param isShowBack 是否展示返回
     * @param text 文本
     * @param iconId 图标
     */
    protected void initPubTitleBar(String title, boolean isShowBack, String text, int iconId){
        // Every title bar view is optional, and any missing id is skipped. The menu shows the text
        // if it is non-empty, otherwise the icon if iconId is not -1; otherwise the menu is hidden.
        View backView = findViewById(R.id.pub_title_back);
        TextView titleView = findViewById(R.id.pub_title_title);
        View menuView = findViewById(R.id.pub_title_menu);

        if (backView != null) {
            if (isShowBack) {
                // Back closes this activity; when not shown it is GONE, so it takes no space in
                // the bar.
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                backView.setVisibility(View.GONE);
            }
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        if (menuView != null) {
            TextView textView = findViewById(R.id.pub_title_menu_text);
            ImageView menuIcon = findViewById(R.id.pub_title_menu_img);
            // Menu clicks go to this activity's onClick, which subclasses override; the base
            // version does nothing.
            menuView.setOnClickListener(this);
            menuView.setVisibility(View.VISIBLE);
            // Example: text "" with iconId -1 hides the menu, while text "" with a valid icon
            // shows only the icon; when text is set the icon view is left untouched.
            if (!TextUtils.isEmpty(text)&& textView != null) {
                textView.setText(text);
            } else if (iconId!= -1 && menuIcon != null){
                menuIcon.setImageResource(iconId);
            } else {
                menuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 自定义头部切换色调
     */
    protected void  changePubTitleColor(int backgroundId, int colorId) {
        // backgroundId is applied as a drawable or color resource id, while colorId is used
        // directly as a color int for text colour and tint filters.
        View titleBar = findViewById(R.id.pub_title);
        View backView = findViewById(R.id.pub_title_back);
        TextView titleView = findViewById(R.id.pub_title_title);
        View menuView = findViewById(R.id.pub_title_menu);
        if (titleBar != null) {
            titleBar.setBackgroundResource(backgroundId);
        }
        if (backView != null && backView instanceof ImageView) {
            ((ImageView) backView).setColorFilter(colorId);
        }
        if (titleView != null) {
            titleView.setTextColor(colorId);
        }
        if (menuView != null) {
            TextView textView = findViewById(R.id.pub_title_menu_text);
            ImageView menuIcon = findViewById(R.id.pub_title_menu_img);
            menuView.setOnClickListener(this);
            // Text colour takes priority, so the icon is tinted only when the layout has no menu
            // text view; with neither view present the menu is hidden.
            if (textView != null) {
                textView.setTextColor(colorId);
            } else if (menuIcon != null){
                menuIcon.setColorFilter(colorId);
            } else {
                menuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 判断定位是否打开
     *
     * @return 定位打开状态
     */
    private boolean checkGpsIsOpen() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with network location on but GPS off
        // counts as closed.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 定位
     */
    protected void setLocation(){
        // With GPS off the dialog cannot be dismissed by back or an outside tap; confirming opens
        // the system location settings with request code 8208, which onActivityResult watches, and
        // cancelling ends the flow without locating.
        if (!checkGpsIsOpen()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请打开gps");
            builder.setPositiveButton("确定",
                    (dialog, which) ->
                            // 转到手机设置界面，用户设置GPS
                            startActivityForResult(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    8208)); // 设置完成后返回到原来的界面
            builder.setNegativeButton("取消",
                    (dialog, which) -> {
                    });
            builder.setCancelable(false);
            builder.show();
        } else {
            startLocation();
        }
    }
    /**
     * 开始定位
     */
    private void startLocation() {
        // Requests one current location; only a successful fix reaches onLocationChanged, and
        // failures show a toast, with a fixed message for the permission error and the library's
        // message otherwise.
        FhAmapLocationManager.getInstance(this).queryCurrentLocation(new FhAmapLocationManager.OnResultCallBack() {
            @Override
            public void onSucceed(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    onLocationChanged(aMapLocation);
                }
            }
            @Override
            public void onFailed(int errorCode, String msg) {
                if (errorCode == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                    Toast.makeText(getApplicationContext(), "请在设置中打开定位服务开关", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared location manager whenever any subclass activity is destroyed.
        FhAmapLocationManager.getInstance(getApplicationContext()).destory();
    }
    public void onLocationChanged(AMapLocation location) {
        // AppConfig.locationStr acts as a once-only cache: after it holds a name, later fixes are
        // ignored entirely, including the weather lookup.
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS && TextUtils.isEmpty(AppConfig.locationStr)) {
            // Picks the most specific non-empty name: area of interest, then point of interest,
            // then street plus number, then district, then the full address, and last a reverse
            // lookup from latitude and longitude.
            if(!TextUtils.isEmpty(location.getAoiName())){
                AppConfig.locationStr = location.getAoiName();
            } else if(!TextUtils.isEmpty(location.getPoiName())){
                AppConfig.locationStr = location.getPoiName();
            } else if(!TextUtils.isEmpty(location.getStreet()+location.getStreetNum())){
                AppConfig.locationStr = location.getStreet()+location.getStreetNum();
            } else if(!TextUtils.isEmpty(location.getDistrict())){
                AppConfig.locationStr = location.getDistrict();
            } else {
                AppConfig.locationStr = location.getAddress();
                if (TextUtils.isEmpty(AppConfig.locationStr)){
                    AppConfig.locationStr = FhAmapLocationManager.getInstance(this).getAddress(location.getLatitude(), location.getLongitude());
                }
            }
            // Weather needs an area code; if the fix carries none, the Location overload first
            // resolves one from the coordinates.
            if(!TextUtils.isEmpty(location.getAdCode())) {
                getWeather(location.getAdCode());
            }else{
                getWeather(location);
            }
        }
    }
    /**
     * 根据经纬度获取编码
     * @param location
     */
    private void getWeather(Location location){
        // Only a fully populated regeocode result leads on to the weather request; errors and
        // empty results end quietly and leave the weather unset.
        FhAmapLocationManager.getInstance(this).coordinate(location, new AmapBaseObserver<CoordinateModel>() {
            @Override
            public void onNext(CoordinateModel coordinateModel) {
                if (coordinateModel != null && coordinateModel.getRegeocode() != null && coordinateModel.getRegeocode().getAddressComponent() != null){
                    getWeather(coordinateModel.getRegeocode().getAddressComponent().getAdcode());
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * 获取天气
     * @param adCode
     */
    private void getWeather(String adCode){
        // Takes both the description and the temperature from the first live weather entry; a null
        // or empty list keeps whatever AppConfig held before.
        FhAmapLocationManager.getInstance(this).weatherBaseInfo(adCode, new AmapBaseObserver<WeatherModel>() {
            @Override
            public void onNext(WeatherModel weatherModel) {
                if (weatherModel != null) {
                    List<WbaseModel> list = weatherModel.getLives();
                    if (list != null && list.size() > 0) {
                        AppConfig.weatherStr = list.get(0).getWeather();
                        AppConfig.temp = list.get(0).getTemperature();
                    }
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks GPS again on return from settings, so locating starts only if it is now enabled;
        // the result code itself is not examined.
        if (requestCode == 8208 && checkGpsIsOpen()) {
            startLocation();
        }
    }
}
