/*
 * Builds an interceptor that appends query parameters to the URL of each request: the stored user
 * id and token, the app package, version and channel, the device brand, model and OS version, and
 * noAes=1. The request's method and body are left unchanged. LogInterceptor returns a logger whose
 * callback discards every message.
 */
package com.green.mainlibrary.retrofit.http;

import android.os.Build;

import com.green.mainlibrary.app.BaseApplication;
import com.green.mainlibrary.utils.MainPackageUtil;
import com.green.mainlibrary.utils.SPUtils;

import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class InterceptorUtil_image {
  public static String TAG = "InterceptorUtil";

  public static final Charset UTF8 = Charset.forName("UTF-8");

  private static String Token = "";

  public static HttpLoggingInterceptor LogInterceptor() {

    return new HttpLoggingInterceptor(
            message -> {
            });
  }

  public static Interceptor tokenInterceptor() {
    // token 、版本、包名等信息
    return chain -> {
      String uid = (String) SPUtils.get(BaseApplication.getContext(),"user_id","0");
      String token = (String)SPUtils.get(BaseApplication.getContext(),"token","0");
      Request original = chain.request();

            // Setting scheme and host to the original's own values leaves them unchanged.
            // addQueryParameter appends, so an existing parameter with the same name stays and
            // gains a second value.
            HttpUrl.Builder builder = original.url().newBuilder()
                    .scheme(original.url().scheme())
                    .host(original.url().host())
                    .addQueryParameter("user_id", uid)
                    .addQueryParameter("token", token)
                    .addQueryParameter("package_name", MainPackageUtil.getInstance().getPackageName())
                    .addQueryParameter("version", ""+ MainPackageUtil.getInstance().getVersionCode())
                    .addQueryParameter("channel", MainPackageUtil.getInstance().getChannel())
                    .addQueryParameter("brand",Build.BRAND)
                    .addQueryParameter("model",Build.MODEL)
                    .addQueryParameter("os_version",Build.VERSION.RELEASE)
                    .addQueryParameter("noAes", "1");

      Request request = original.newBuilder()
              .method(original.method(), original.body())
              .url(builder.build())
              .build();

      return chain.proceed(request);
    };
  }

}
