/*
 * Declares each server endpoint as a POST relative to the base URL set in MethodsRequest. Each one
 * returns an RxJava2 Observable of a BaseEntity envelope whose data type differs per call. No
 * method has a body; every argument is a @Query value. Retrofit's Observables are cold, so no
 * request is sent until MethodsRequest subscribes.
 */
package com.solverio.spbj.net.retrofit;

import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.ConfigShareVo;
import com.solverio.spbj.bean.response.SuggestVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 接口定义：参数放在 query 中，由 InterceptorUtil.tokenInterceptor 连同公共参数加密为 APIDATA 表单
 */
public interface ApiService {

    /**
     * Every user endpoint returns UserVo, the type that MethodsRequest.requestUser reads the token
     * and id from.
     */
    @POST("api/user/appStart")
    Observable<BaseEntity<UserVo>> appStart();

    @POST("api/user/getUserInfo")
    Observable<BaseEntity<UserVo>> getUserInfo();

    /**
     * The mobile number is the only argument this signature sends for login.
     */
    @POST("api/user/login")
    Observable<BaseEntity<UserVo>> login(@Query("mobile") String mobile);

    @POST("api/user/quitLogin")
    Observable<BaseEntity<UserVo>> quitLogin();

    @POST("api/user/cancelAccount")
    Observable<BaseEntity<UserVo>> cancelAccount();

    @POST("api/config/packageUpdate")
    Observable<BaseEntity<ConfigPackageUpdateVo>> getPackageUpdateStatus();

    @POST("api/config/serverQQ")
    Observable<BaseEntity<List<ConfigCsdSerVo>>> getServerQQ();

    @POST("api/config/share")
    Observable<BaseEntity<ConfigShareVo>> getShare();

    @POST("api/suggest/add")
    Observable<BaseEntity<SuggestVo>> suggestion(@Query("message") String message, @Query("mobile") String mobile);

    /**
     * Query names are sent exactly as the annotation strings spell them, so renaming a Java
     * parameter is harmless, but editing an annotation changes the request.
     */
    @POST("api/advert/list")
    Observable<BaseEntity<List<AdvertModel>>> updateAdvert(@Query("package_name") String packageName,
                                                           @Query("version_code") int versionCode,
                                                           @Query("channel") String channel);

    @POST("api/template/hotList")
    Observable<BaseEntity<VideoModelVo>> getHotTemplateList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("api/template/typeList")
    Observable<BaseEntity<List<VideoModelTypeVo>>> getTemplateTypeList();

    /**
     * typeId selects the category, using an id taken from getTemplateTypeList results or supplied
     * by the caller.
     */
    @POST("api/template/list")
    Observable<BaseEntity<VideoModelVo>> getTemplateList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize,
                                                         @Query("typeId") int typeId);

    /**
     * The pasted text goes out as the "text" query value, and the response data is a plain String.
     */
    @POST("api/video/resolveShareLink")
    Observable<BaseEntity<String>> resolveShareLink(@Query("text") String shareText);
}
