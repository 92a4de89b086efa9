/*
 * Builds OkHttp interceptors that attach the stored user id and token, plus app and device
 * details, to each request. tokenInterceptor gathers those fields and the URL's query parameters
 * into one JSON object, encrypts it with FH_CipherUtilWithPHP, and re-sends the call as a POST
 * whose only form field is APIDATA. tokenInterceptor_NoAes instead copies form fields and the
 * common fields into the URL query and marks the call with noAes=1. LogInterceptor writes each
 * call's request and response lines to the debug log under TAG.
 */
package com.green.mainlibrary.retrofit.http;

import android.os.Build;
import android.util.Log;

import com.green.mainlibrary.aes.FH_CipherUtilWithPHP;
import com.green.mainlibrary.app.BaseApplication;
import com.green.mainlibrary.utils.MainPackageUtil;
import com.green.mainlibrary.utils.SPUtils;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorUtil {
    public static String TAG = "InterceptorUtil";

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns a new logger on every call. BASIC level logs the request and response lines with
     * status and timing, but not headers or bodies.
     */
    public static HttpLoggingInterceptor LogInterceptor() {

        return new HttpLoggingInterceptor(
                message -> {
                    Log.d(TAG, "LogInterceptor() called :" + message);
                }).setLevel(HttpLoggingInterceptor.Level.BASIC);
    }

    public static Interceptor tokenInterceptor() {
        // token 、版本、包名等信息
        return chain -> {
            // Both values are read through SPUtils with "0" passed as the default.
            String uid = (String) SPUtils.get(BaseApplication.getContext(),"user_id","0");
            String token = (String)SPUtils.get(BaseApplication.getContext(),"token","0");
            Request original = chain.request();
            HttpUrl originalHttpUrl = original.url();
            String apiData = "";
            Set<String> paramSet = originalHttpUrl.queryParameterNames();
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("user_id",uid);
                paramsJson.put("token",token);
                paramsJson.put("package_name", MainPackageUtil.getInstance().getPackageName());
                paramsJson.put("version",""+ MainPackageUtil.getInstance().getVersionCode());
                paramsJson.put("channel",MainPackageUtil.getInstance().getChannel());
                paramsJson.put("brand",Build.BRAND);
                paramsJson.put("model",Build.MODEL);
                paramsJson.put("os_version",Build.VERSION.RELEASE);
                // A Chinese language gives "zh" in any region, and every other language gives "en".
                String langLocal = Locale.getDefault().getLanguage();
                if(langLocal.equals("zh")){
                    paramsJson.put("lang","zh");
                }else{
                    paramsJson.put("lang","en");
                }
                //遍历参数，加入json
                for (String s:paramSet) {
                    paramsJson.put(s,originalHttpUrl.queryParameter(s));
                }
                //AES加密
                apiData = new FH_CipherUtilWithPHP().encrypt(paramsJson.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FormBody.Builder body =new FormBody.Builder();
            //固定只传APIDATA一个参数
            body.add("APIDATA",apiData);
            // Only the original URL is kept. The new builder drops the original method, headers
            // and body, and the query string stays on the URL beside its encrypted copy.
            Request request = new Request.Builder()
                    .url(original.url())
                    .post(body.build())
                    .build();
            return chain.proceed(request);
        };
    }
    //传输不加密，参数放入url并附加noAes
    public static Interceptor tokenInterceptor_NoAes() {
        // token 、版本、包名等信息
        return chain -> {
            String uid = (String) SPUtils.get(BaseApplication.getContext(),"user_id","0");
            String token = (String)SPUtils.get(BaseApplication.getContext(),"token","0");
            Request original = chain.request();
            HttpUrl.Builder httpBuilder = original.url().newBuilder();
            // A body that is not form-encoded contributes no fields, but it is still passed on
            // unchanged below.
            FormBody requestBody = original.body() instanceof FormBody ? (FormBody) original.body() : new FormBody.Builder().build();
            for (int i = 0; i < requestBody.size(); i++) {
                Log.i("RequestFatory",requestBody.name(i)+"---"+requestBody.value(i));
                httpBuilder.addQueryParameter(requestBody.name(i), requestBody.value(i));
            }
            //add public param
            httpBuilder.addQueryParameter("user_id", uid)
                    .addQueryParameter("token", token)
                    .addQueryParameter("package_name", MainPackageUtil.getInstance().getPackageName())
                    .addQueryParameter("version", ""+ MainPackageUtil.getInstance().getVersionCode())
                    .addQueryParameter("channel", MainPackageUtil.getInstance().getChannel())
                    .addQueryParameter("noAes", "1");
            //rebuild
            HttpUrl httpUrl = httpBuilder.build();

            Request request = original.newBuilder()
                    .method(original.method(), original.body())
                    .url(httpUrl)
                    .build();
            return chain.proceed(request);
        };
    }
    /**
     * Copies the request using a URL builder taken from its own URL, so the method, body and URL
     * come out as they went in.
     */
    private Request addParam(Request originalRequest) {
        HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();

        Request request = originalRequest.newBuilder()
                .method(originalRequest.method(), originalRequest.body())
                .url(urlBuilder.build())
                .build();

        return request;
    }
}
