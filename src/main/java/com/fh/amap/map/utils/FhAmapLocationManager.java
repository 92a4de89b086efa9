/*
 * Gets one device location from Android's LocationManager, wrapped as AMapLocation, and calls the
 * AMap web service for reverse geocoding and live weather through a lazily built Retrofit client.
 * Each instance keeps the LocationManager and any pending listener, shared by queryCurrentLocation
 * and destory, plus the cached AmapApi together with the base URL it was built for. A new location
 * query first cancels the pending one, and the pending listener removes itself before reporting,
 * so later fixes do not call the old callback. Web results arrive either blocking (getAddress) or
 * on the main thread (coordinate, weatherBaseInfo).
 */
package com.fh.amap.map.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.fh.amap.api.AmapApi;
import com.fh.amap.api.base.AmapBaseObserver;
import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.WeatherModel;
import com.solverio.spbj.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 定位：取系统 LocationManager 的一次定位结果，以 AMapLocation 交出；逆地理编码与天气走高德 Web 服务
 * （地址为字符串资源 amap_url）
 */
public class FhAmapLocationManager {
    /**
     * Tied to one application context; getInstance replaces it when a different application
     * context is passed.
     */
    private static FhAmapLocationManager instance;
    /**
     * Static, so an override set once applies to every instance until reset to null.
     */
    private static String baseUrl;
    /**
     * The application context is held so the singleton does not keep an activity alive.
     */
    private final Context context;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Cached client, rebuilt by api() whenever the effective base URL differs from apiUrl.
     */
    private AmapApi api;
    private String apiUrl;

    private FhAmapLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 每个 Application 一个实例
     */
    public static synchronized FhAmapLocationManager getInstance(Context context) {
        // Comparing application contexts means callers may pass any context from the same app and
        // still get the same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FhAmapLocationManager(context);
        }
        return instance;
    }

    /**
     * 改高德 Web 服务地址（测试用），null 时用字符串资源 amap_url
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * 单次定位：有最近位置即用，否则等下一次定位；没有可用的定位源或没有权限时 onFailed(12, ..)
     */
    public void queryCurrentLocation(final OnResultCallBack callBack) {
        // Cancels a listener left by an earlier query so two callbacks are never waiting at once.
        destory();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // GPS is preferred; the network provider is used only when GPS is off.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            // Disabled providers are reported with the same permission error code as a missing
            // permission; only the message differs.
            callBack.onFailed(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "定位服务未开启");
            return;
        }
        try {
            // Any cached fix is accepted regardless of its age, and the callback then runs
            // synchronously inside this call.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                callBack.onSucceed(new AMapLocation(last));
                return;
            }
            // The listener removes itself first, so only the first fix reaches the callback.
            locationListener = location -> {
                destory();
                callBack.onSucceed(new AMapLocation(location));
            };
            // Zero minimum time and distance ask for the next fix as soon as possible; it is
            // delivered on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            callBack.onFailed(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
    }

    /**
     * 经纬度对应的地址（逆地理编码，同步，最多等 5 秒），取不到时为 ""
     */
    public String getAddress(double latitude, double longitude) {
        try {
            // Longitude goes first in the location string. blockingFirst blocks the calling thread
            // for up to 5 seconds, so this is meant for background threads.
            CoordinateModel model = api().regeo(lngLat(longitude, latitude), key())
                    .subscribeOn(Schedulers.io()).timeout(5, TimeUnit.SECONDS).blockingFirst();
            // A reply without regeocode throws here and, like a timeout or network error, ends in
            // the empty string.
            String address = model.getRegeocode().getFormatted_address();
            return address == null ? "" : address;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 逆地理编码，结果在主线程
     */
    public void coordinate(Location location, AmapBaseObserver<CoordinateModel> observer) {
        // The network call runs on the io scheduler; the observer receives the model or the error
        // on the main thread.
        api().regeo(lngLat(location.getLongitude(), location.getLatitude()), key())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 实况天气，结果在主线程
     */
    public void weatherBaseInfo(String adCode, AmapBaseObserver<WeatherModel> observer) {
        api().weatherInfo(adCode, key())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 停止尚未返回的定位
     */
    public void destory() {
        if (locationListener != null) {
            // locationManager is set before any listener is, so it is non-null whenever a listener
            // is pending.
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private static String lngLat(double longitude, double latitude) {
        // Locale.US keeps a dot as the decimal mark whatever the device language; (116.397128,
        // 39.916527) gives "116.397128,39.916527".
        return String.format(Locale.US, "%.6f,%.6f", longitude, latitude);
    }

    private String key() {
        return context.getString(R.string.amap_key);
    }

    /**
     * Synchronized because getAddress may run on a background thread while the other calls run on
     * the main thread, and both read and replace api and apiUrl.
     */
    private synchronized AmapApi api() {
        // The static override wins over the string resource; Retrofit requires the base URL to end
        // with "/".
        String url = baseUrl != null ? baseUrl : context.getString(R.string.amap_url);
        if (api == null || !url.equals(apiUrl)) {
            apiUrl = url;
            api = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(AmapApi.class);
        }
        return api;
    }

    public interface OnResultCallBack {
        void onSucceed(AMapLocation aMapLocation);

        void onFailed(int errorCode, String msg);
    }
}
