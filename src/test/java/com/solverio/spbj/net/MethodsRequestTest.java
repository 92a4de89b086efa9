/*
 * Calls MethodsRequest's endpoints against a StubServer that setUp starts and points the base URL
 * at. tearDown stops the server, clears the base URL and clears MainApplication.userInfo, so no
 * session leaks into the next test. Requests deliver into a Result observer, and call blocks until
 * that observer holds a value or an error. ok goes further: it asserts that the response succeeded
 * and unwraps its data. The tests walk a guest and a member session through start, login, logout
 * and account cancellation. They also check that HTTP and network failures reach onError and what
 * the session interceptors add to outgoing requests.
 */
package com.solverio.spbj.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apache.rio.kluas_base.utils.SPUtils;

import com.google.gson.Gson;
import com.green.mainlibrary.app.BaseApplication;
import com.solverio.spbj.TestSupport;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.SuggestRequestBean;
import com.solverio.spbj.bean.response.SuggestVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;

import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MethodsRequestTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        MethodsRequest.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        MethodsRequest.setBaseUrl(null);
        MainApplication.userInfo = null;
    }

    /**
     * Records the delivered value or error and raises done, which call polls. The constructor that
     * takes an Activity hands it to BaseObserver, and the network-error test relies on that for
     * its toast.
     */
    static class Result<T> extends BaseObserver<T> {
        T value;
        Throwable error;
        /**
         * Volatile, so the wait in call sees this write even if the callback runs on another
         * thread.
         */
        volatile boolean done;

        Result() {
        }

        Result(Activity activity) {
            super(activity);
        }

        @Override
        public void onNext(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            // The base handling runs first; this is where the network-error toast checked in the
            // failure test comes from.
            super.onError(e);
            error = e;
            done = true;
        }
    }

    /** Runs one request and waits (idling the main looper) until the observer is called. */
    static <T> Result<T> call(Result<T> result, Consumer<BaseObserver<T>> request) {
        request.accept(result);
        TestSupport.waitUntil(() -> result.done);
        return result;
    }

    static <T> T ok(Consumer<BaseObserver<BaseEntity<T>>> request) {
        // Fails with the server's message when the envelope is not a success, so a broken endpoint
        // shows why it failed.
        BaseEntity<T> entity = call(new Result<BaseEntity<T>>(), request).value;
        assertTrue(entity.getMsg(), MyUtils.isResponseSuccess(entity));
        return entity.getData();
    }

    /**
     * Fixes T to UserVo so that a chained call such as user(MethodsRequest::appStart).getId()
     * compiles; ok alone has no target type there from which to infer T.
     */
    static UserVo user(Consumer<BaseObserver<BaseEntity<UserVo>>> request) {
        return ok(request);
    }

    /**
     * Reads the token through the other library's SPUtils, with "0" as the default, to show that
     * both preference helpers see the same stored value.
     */
    private static String storedToken() {
        return (String) com.green.mainlibrary.utils.SPUtils.get(BaseApplication.getContext(), "token", "0");
    }

    @Test
    public void usersArriveWithTheirTokenAndUnknownTokensAreRefused() throws Exception {
        // A fresh start creates a guest with user type 0, no VIP and 3 free video saves, and
        // writes its token and id to preferences.
        UserVo guest = ok(MethodsRequest::appStart);
        assertEquals(0, guest.getUserType());
        assertEquals(0, guest.getVip());
        assertEquals(3, guest.getVideoFreeSaveTimes());
        assertEquals(guest.getToken(), SPUtils.getToken());
        assertEquals(guest.getToken(), storedToken());
        assertEquals(guest.getId() + "", SPUtils.getUserId());
        // a second start with the stored token keeps the same user
        assertEquals(guest.getId(), user(MethodsRequest::appStart).getId());
        assertEquals(guest.getId(), user(MethodsRequest::getUserInfo).getId());
        SuggestRequestBean bean = new SuggestRequestBean();
        bean.setMessage("希望增加更多模版");
        bean.setMobile("13800138000");
        // The explicit type witness is needed for the same reason as user: nothing else fixes T to
        // SuggestVo, so the lambda's observer type would not match suggestion's parameter.
        assertNotNull(MethodsRequestTest.<SuggestVo>ok(o -> MethodsRequest.suggestion(bean, o)));

        // Logging in with a mobile number turns the session into a member with user type 1 and
        // replaces the stored token.
        UserVo member = ok(o -> MethodsRequest.login("13800138000", o));
        assertEquals(1, member.getUserType());
        assertEquals("13800138000", member.getMobile());
        assertEquals(member.getToken(), SPUtils.getToken());
        assertEquals("13800138000", user(MethodsRequest::getUserInfo).getMobile());

        // Quitting returns a guest session, and its token is stored in place of the member's
        // token.
        UserVo afterQuit = ok(MethodsRequest::quitLogin);
        assertEquals(0, afterQuit.getUserType());
        assertEquals(afterQuit.getToken(), SPUtils.getToken());
        // logging in again finds the same account
        assertEquals(member.getId(), user(o -> MethodsRequest.login("13800138000", o)).getId());
        // Cancelling the account also drops the session to a guest, and the next login with the
        // same number gets a different id than before.
        assertEquals(0, user(MethodsRequest::cancelAccount).getUserType());
        assertNotEquals(member.getId(), user(o -> MethodsRequest.login("13800138000", o)).getId());

        // With an unknown token, getUserInfo answers with a non-success that isResponseInvalid
        // recognises and that carries no data; the stored token is left as it was.
        SPUtils.put(MainApplication.getInstance(), "token", "not-a-token");
        BaseEntity<UserVo> refused = call(new Result<BaseEntity<UserVo>>(), MethodsRequest::getUserInfo).value;
        assertFalse(MyUtils.isResponseSuccess(refused));
        assertTrue(MyUtils.isResponseInvalid(refused));
        assertNull(refused.getData());
        assertEquals("not-a-token", SPUtils.getToken());
        // A null response counts as no success rather than throwing.
        assertFalse(MyUtils.isResponseSuccess(null));
    }

    @Test
    public void failedResponseAndNetworkErrorReachOnError() throws Exception {
        // The extra path segment makes the appStart path unknown to the server, so its HTTP error
        // status reaches onError as Retrofit's HttpException.
        MethodsRequest.setBaseUrl(server.baseUrl() + "missing/");
        assertTrue(call(new Result<BaseEntity<UserVo>>(), MethodsRequest::appStart).error instanceof retrofit2.HttpException);

        MethodsRequest.setBaseUrl(server.baseUrl());
        // With the server stopped the connection fails and gives an IOException; because the
        // observer was built with an activity, the network-error toast appears.
        server.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(call(new Result<BaseEntity<UserVo>>(activity), MethodsRequest::getUserInfo).error instanceof java.io.IOException);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Starts a new server so that tearDown has a running one to stop.
        server = StubServer.start(0);
    }

    @Test
    public void interceptorsSendTheStoredSession() throws Exception {
        // Starts a guest session first, so there is a stored token for the interceptors to read.
        UserVo guest = ok(MethodsRequest::appStart);
        // the library's APIDATA interceptor reads the same token and the server decrypts it
        OkHttpClient aes = new OkHttpClient.Builder()
                .addInterceptor(com.green.mainlibrary.retrofit.http.InterceptorUtil.tokenInterceptor())
                .addInterceptor(com.green.mainlibrary.retrofit.http.InterceptorUtil.LogInterceptor()).build();
        String body = aes.newCall(new Request.Builder().url(server.baseUrl() + "api/user/getUserInfo").build()).execute().body().string();
        assertEquals(guest.getId(), new Gson().fromJson(body, UserEntity.class).data.getId());

        // the plain variants put the session into the query and keep method and body; the headers carry it too
        Request[] seen = new Request[1];
        OkHttpClient.Builder plain = new OkHttpClient.Builder()
                .addInterceptor(com.green.mainlibrary.retrofit.http.InterceptorUtil.tokenInterceptor_NoAes())
                .addInterceptor(com.green.mainlibrary.retrofit.http.InterceptorUtil_image.tokenInterceptor())
                .addInterceptor(com.solverio.spbj.net.retrofit.InterceptorUtil.tokenInterceptor_NoAes())
                .addInterceptor(com.solverio.spbj.net.retrofit.InterceptorUtil_image.tokenInterceptor())
                .addInterceptor(com.solverio.spbj.net.retrofit.InterceptorUtil.headerInterceptor2())
                .addInterceptor(chain -> {
                    seen[0] = chain.request();
                    return new Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "{}")).build();
                });
        // A POST that carries both a form field and a query parameter shows how the plain variants
        // merge the two into the query.
        plain.build().newCall(new Request.Builder().url(server.baseUrl() + "upload?a=1")
                .post(new FormBody.Builder().add("name", "pic").build()).build()).execute();
        assertEquals("POST", seen[0].method());
        assertEquals(java.util.Collections.singletonList("1"), seen[0].url().queryParameterValues("a"));
        // The form field is copied into the query, while the body stays a FormBody.
        assertEquals("pic", seen[0].url().queryParameter("name"));
        assertEquals(guest.getToken(), seen[0].url().queryParameter("token"));
        assertEquals(guest.getId() + "", seen[0].url().queryParameter("user_id"));
        // The plain variants add noAes=1 alongside the session fields.
        assertEquals("1", seen[0].url().queryParameter("noAes"));
        assertTrue(seen[0].body() instanceof FormBody);
        // headerInterceptor2 sends the token and the package name as headers.
        assertEquals(guest.getToken(), seen[0].header("token"));
        assertEquals("com.solverio.spbj", seen[0].header("package"));

        // a GET has no body to copy
        plain.build().newCall(new Request.Builder().url(server.baseUrl() + "list?a=1").build()).execute();
        assertEquals("GET", seen[0].method());
        assertEquals(guest.getToken(), seen[0].url().queryParameter("token"));
    }

    /**
     * A minimal Gson target for the raw response, which reads only the data field of the envelope.
     */
    static class UserEntity {
        UserVo data;
    }
}
