/*
 * Central entry point for server calls. api() lazily builds one Retrofit ApiService on the
 * configured base URL with an OkHttp interceptor chain. Each public method wraps one ApiService
 * call in request(), which runs it on the io scheduler and delivers the result to the caller's
 * BaseObserver on the main thread. Calls that return a user go through requestUser, which stores
 * token and user_id before the observer sees the response. All shared state is guarded by the
 * class lock.
 */
package com.solverio.spbj.net;

import android.content.Context;

import apache.rio.kluas_base.utils.SPUtils;

import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.SuggestRequestBean;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.ConfigShareVo;
import com.solverio.spbj.bean.response.SuggestVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.net.retrofit.ApiService;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.net.retrofit.InterceptorUtil;
import com.solverio.spbj.utils.MyUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 所有网络请求：在 io 线程请求，结果回到主线程交给 BaseObserver
 */
public class MethodsRequest {
    /**
     * Null until first set or read; getBaseUrl then fills it from R.string.server_url.
     */
    private static String baseUrl;
    /**
     * Cached service; null means the next api() call must build a new one with the current base
     * URL.
     */
    private static ApiService apiService;

    /** 服务器地址，默认取 R.string.server_url */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        // Dropping the cached service makes the next request rebuild against the new address.
        // Without this, calls would keep going to the old server. Requests already in flight keep
        // the service they started with.
        apiService = null;
    }

    private static synchronized String getBaseUrl() {
        // The default is read lazily, so a setBaseUrl call made before the first request takes
        // effect.
        if (baseUrl == null) {
            baseUrl = MainApplication.getInstance().getString(R.string.server_url);
        }
        return baseUrl;
    }

    private static synchronized ApiService api() {
        if (apiService == null) {
            // tokenInterceptor 重建请求（APIDATA 表单），所以放在最前，之后再加请求头并打印
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(InterceptorUtil.tokenInterceptor())
                    .addInterceptor(InterceptorUtil.headerInterceptor2())
                    .addInterceptor(InterceptorUtil.RetrofitLgInterceptor())
                    .addInterceptor(InterceptorUtil.LogInterceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Connect timeout is 15 s and read timeout is 30 s. getBaseUrl takes the same class
            // lock, which is re-entrant because api() already holds it.
            apiService = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    private static <T> void request(Observable<T> observable, BaseObserver<T> observer) {
        // The HTTP call and any doOnNext side effects run on an io thread. onNext and onError are
        // delivered on the main thread, so observers may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /** 收到用户时记下 token 和 user_id，之后的请求都带上它们 */
    private static void requestUser(Observable<BaseEntity<UserVo>> observable, BaseObserver<BaseEntity<UserVo>> observer) {
        // doOnNext sits before observeOn, so the SPUtils writes finish on the io thread before the
        // observer's onNext runs. A failed response, or one without data, leaves the stored token
        // and user_id as they were.
        request(observable.doOnNext(entity -> {
            if (MyUtils.isResponseSuccess(entity) && entity.getData() != null) {
                Context context = MainApplication.getInstance();
                SPUtils.put(context, "token", entity.getData().getToken());
                // The id is stored as a String, because readers such as
                // AppBuildConfig.getCustomUUIDToId cast the user_id value to String.
                SPUtils.put(context, "user_id", entity.getData().getId() + "");
            }
        }), observer);
    }

    public static void appStart(BaseObserver<BaseEntity<UserVo>> observer) {
        requestUser(api().appStart(), observer);
    }

    public static void getUserInfo(BaseObserver<BaseEntity<UserVo>> observer) {
        requestUser(api().getUserInfo(), observer);
    }

    public static void login(String mobile, BaseObserver<BaseEntity<UserVo>> observer) {
        requestUser(api().login(mobile), observer);
    }

    public static void quitLogin(BaseObserver<BaseEntity<UserVo>> observer) {
        // quitLogin and cancelAccount also go through requestUser, so a successful response that
        // carries a user replaces the stored token and user_id with that user's.
        requestUser(api().quitLogin(), observer);
    }

    public static void cancelAccount(BaseObserver<BaseEntity<UserVo>> observer) {
        requestUser(api().cancelAccount(), observer);
    }

    public static void getPackageUpdateStatus(BaseObserver<BaseEntity<ConfigPackageUpdateVo>> observer) {
        request(api().getPackageUpdateStatus(), observer);
    }

    public static void getServerQQ(BaseObserver<BaseEntity<List<ConfigCsdSerVo>>> observer) {
        request(api().getServerQQ(), observer);
    }

    public static void getShare(BaseObserver<BaseEntity<ConfigShareVo>> observer) {
        request(api().getShare(), observer);
    }

    public static void suggestion(SuggestRequestBean bean, BaseObserver<BaseEntity<SuggestVo>> observer) {
        // The bean is flattened into its two fields, which are sent as the message and mobile
        // query values.
        request(api().suggestion(bean.getMessage(), bean.getMobile()), observer);
    }

    public static void updateAdvert(String packageName, int versionCode, String channel, BaseObserver<BaseEntity<List<AdvertModel>>> observer) {
        request(api().updateAdvert(packageName, versionCode, channel), observer);
    }

    public static void getHotTemplateList(int pageIndex, int pageSize, BaseObserver<BaseEntity<VideoModelVo>> observer) {
        // Page index and size are forwarded unchanged; whether paging starts at 0 or 1 is up to
        // the caller.
        request(api().getHotTemplateList(pageIndex, pageSize), observer);
    }

    public static void getTemplateTypeList(BaseObserver<BaseEntity<List<VideoModelTypeVo>>> observer) {
        request(api().getTemplateTypeList(), observer);
    }

    public static void getTemplateList(int pageIndex, int pageSize, int typeId, BaseObserver<BaseEntity<VideoModelVo>> observer) {
        request(api().getTemplateList(pageIndex, pageSize, typeId), observer);
    }

    /** 从粘贴的分享文字中解析出视频，data 为视频文件地址 */
    public static void resolveShareLink(String shareText, BaseObserver<BaseEntity<String>> observer) {
        request(api().resolveShareLink(shareText), observer);
    }
}
