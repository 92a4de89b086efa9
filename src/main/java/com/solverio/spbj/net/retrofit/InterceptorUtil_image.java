/*
 * Provides the interceptors for image requests: a logger that discards everything, a header
 * interceptor that passes requests through untouched, and a token interceptor that appends
 * identity query parameters. These are user id, token, package name, version code, channel and
 * noAes=1. Unlike InterceptorUtil, package, version and channel come from PackageUtil rather than
 * fixed values.
 */
package com.solverio.spbj.net.retrofit;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 处理 Retrofit 网络请求  图片处理的请求方法
 */

public class InterceptorUtil_image {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    private static String Token = "";
    public static String TAG = "InterceptorUtil";

    public static HttpLoggingInterceptor LogInterceptor() {
        // The callback ignores every message and no level is set, so HttpLoggingInterceptor stays
        // at its default NONE level and logs nothing.
        return new HttpLoggingInterceptor(message -> {

        });
    }

    public static Interceptor headerInterceptor() {
        return new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                return chain.proceed(request);
            }
        };
    }

    public static Interceptor tokenInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String UserId = SPUtils.getUserId();//每个请求都在token值
                String Token = SPUtils.getToken();//每个请求都在token值
                //key是token,value是值
                Request request = chain.request();

                // Rebuilding from the existing URL keeps its path and query, and scheme and host
                // are set to their current values. Each addQueryParameter appends, so an existing
                // parameter of the same name ends up twice. Method, body and headers are kept
                // below.
                HttpUrl.Builder builder = request.url().newBuilder()
                        .scheme(request.url().scheme())
                        .host(request.url().host())
                        .addQueryParameter("user_id", UserId)
                        .addQueryParameter("token", Token)
                        .addQueryParameter("package_name", PackageUtil.getInstance().getPackageName())
                        .addQueryParameter("version", PackageUtil.getInstance().getVersionCode() + "")
                        .addQueryParameter("channel", PackageUtil.getInstance().getChannel())
                        .addQueryParameter("noAes", "1");

                Request build = request.newBuilder()
                        .method(request.method(), request.body())
                        .url(builder.build())
                        .build();

                return chain.proceed(build);
            }
        };
    }
}
