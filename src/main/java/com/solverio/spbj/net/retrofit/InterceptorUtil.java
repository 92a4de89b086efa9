/*
 * Supplies OkHttp interceptors for the Retrofit client: a request logger, two header stampers, and
 * two ways of attaching the user's identity and device details to each call. tokenInterceptor
 * gathers the URL's query parameters and the user, app and device fields into one JSON object,
 * encrypts it and posts it as the single form field APIDATA. tokenInterceptor_NoAes instead
 * appends the same fields as plain query parameters, with noAes=1. User id and token are read from
 * SPUtils inside each intercept call, so a new login takes effect on the next request without
 * rebuilding the client.
 */
package com.solverio.spbj.net.retrofit;

import android.util.Log;

import apache.rio.kluas_base.utils.SPUtils;

import com.green.mainlibrary.aes.FH_CipherUtilWithPHP;
import com.solverio.spbj.app.MainApplication;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 Retrofit 网络请求的公共方法
 */

public class InterceptorUtil {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Logs through Log.d under the tag "API Message". At BASIC level OkHttp writes only the
     * request line and the response line with status, timing and size, not headers or bodies.
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        return new HttpLoggingInterceptor(message -> {
            Log.d("API Message", message);
        })
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
    }

    //拼接 POST 表单参数
    public static Interceptor RetrofitLgInterceptor() {
        // Walks the fields of a POST form body into a comma-joined name=value string, then passes
        // the original request on unchanged. Other methods and non-form bodies go straight
        // through.
        return new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();


                long t1 = System.currentTimeMillis();

                if ("POST".equals(request.method())) {
                    StringBuilder sb = new StringBuilder();

                    if (request.body() instanceof FormBody) {

                        FormBody body = (FormBody) request.body();

                        for (int i = 0; i < body.size(); i++) {
                            // Names and values stay URL-encoded. Fields a=1 and b=2 give
                            // "a=1,b=2," before the trailing comma is cut to leave "a=1,b=2".
                            sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                        }

                        // An empty form leaves the builder empty, and without this check
                        // delete(-1, 0) would throw StringIndexOutOfBoundsException.
                        if (sb.length() > 0) {
                            sb.delete(sb.length() - 1, sb.length());
                        }

                    }
                }

                return chain.proceed(request);
            }
        };
    }

    /**
     * okhttp3   headers
     */
    public static Interceptor headerInterceptor() {
        // Rebuilds each request with a JSON content type, the app's package name and fixed version
        // and channel values. addHeader appends rather than replaces, so a request that already
        // carries one of these names is sent with both values.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String packageName = MainApplication.getInstance().getPackageName();//获取包名

                //header信息
                Request build = request.newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("package", packageName)
                        .addHeader("version", "453")
                        .addHeader("channel", "huawei")
                        .build();

                return chain.proceed(build);
            }
        };
    }

    /**
     * okhttp3   headers
     */
    public static Interceptor headerInterceptor2() {
        // Sends the same fixed headers as headerInterceptor minus Content-Type, plus a token
        // header read from SPUtils on every request so it tracks the latest login.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String packageName = MainApplication.getInstance().getPackageName();
                String Token = SPUtils.getToken();

                //header信息
                Request build = request.newBuilder()
                        .addHeader("package", packageName)
                        .addHeader("version", "453")
                        .addHeader("channel", "huawei")
                        .addHeader("token", Token)
                        .build();

                return chain.proceed(build);
            }
        };
    }

    /**
     * okhttp3   (Body)
     * 加密请求数据
     */
    public static Interceptor tokenInterceptor() {
        // Replaces every request with a POST to the same URL whose only body field is APIDATA. The
        // new request is built from scratch, so the original method, headers and body are not
        // carried over, while the query string stays on the URL.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                String UserId = SPUtils.getUserId();//每个请求都在token值
                String Token = SPUtils.getToken();//每个请求都在token值
                //key是token,value是值
                Request request = chain.request();
                FormBody.Builder builder = null;
                HttpUrl httpUrl = request.url();
                String APIDATA;
                Set<String> paramNames = httpUrl.queryParameterNames();
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", UserId);
                    object.put("token", Token);
                    object.put("package_name", MainApplication.getInstance().getPackageName());
                    object.put("version", "453");
                    object.put("channel", "huawei");
                    object.put("brand", android.os.Build.BRAND);
                    object.put("model", android.os.Build.MODEL);
                    object.put("os_version", android.os.Build.VERSION.RELEASE);


                    // Query parameters go in after the fixed fields and JSONObject.put overwrites,
                    // so a query parameter named version or token replaces the fixed value. For a
                    // repeated name only its first value is used.
                    for (String name : paramNames) {
                        String value = httpUrl.queryParameter(name);
                        object.put(name, value);
                    }

                    // The JSON text becomes bytes through the platform default charset before
                    // encryption.
                    APIDATA = new FH_CipherUtilWithPHP().encrypt(object.toString().getBytes());

                } catch (JSONException e) {
                    // If building the JSON fails, APIDATA is null when the form field is added
                    // below.
                    APIDATA = null;
                    e.printStackTrace();
                }


                //post请求参数这样写
                builder = new FormBody.Builder();
                builder.add("APIDATA", APIDATA);

                Request build = new Request.Builder()
                        .url(request.url())
                        .post(builder.build())
                        .build();

                return chain.proceed(build);
            }
        };
    }

    /**
     * okhttp3   ( Body )
     * 直接传原始数据
     */
    public static Interceptor tokenInterceptor_NoAes() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                String UserId = SPUtils.getUserId();//每个请求都在token值
                String Token = SPUtils.getToken();//每个请求都在token值
                //key是token,value是值
                Request request = chain.request();
                HttpUrl httpUrl = request.url();
                Set<String> paramNames = httpUrl.queryParameterNames();

                // Clears the query string, then re-adds each name with its first value, so
                // repeated parameters collapse to one. For example, ?id=1&id=2 becomes ?id=1
                // before the identity fields are appended.
                HttpUrl.Builder builder = httpUrl.newBuilder().query(null);

                for (String name : paramNames) {
                    String value = httpUrl.queryParameter(name);
                    builder.addQueryParameter(name, value);
                }

                // addQueryParameter appends, so a caller's own version or token parameter is kept
                // and a second one with the fixed value follows it.
                builder.addQueryParameter("user_id", UserId)
                        .addQueryParameter("token", Token)
                        .addQueryParameter("package_name", MainApplication.getInstance().getPackageName())
                        .addQueryParameter("version", "453")
                        .addQueryParameter("channel", "huawei")
                        .addQueryParameter("brand", android.os.Build.BRAND)
                        .addQueryParameter("model", android.os.Build.MODEL)
                        .addQueryParameter("os_version", android.os.Build.VERSION.RELEASE)
                        .addQueryParameter("noAes", "1");


                // Keeps the original method, body and headers; only the URL changes.
                Request build = request.newBuilder()
                        .method(request.method(), request.body())
                        .url(builder.build())
                        .build();

                return chain.proceed(build);
            }
        };
    }

    private Request addParam(Request request) {
        HttpUrl httpUrl = request.url();
        HttpUrl.Builder builder = httpUrl.newBuilder();
        return request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build();
    }


    private void printParams(RequestBody requestBody) {
    }
}
