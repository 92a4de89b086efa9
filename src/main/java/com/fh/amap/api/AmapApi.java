/*
 * Retrofit interface for two AMap web service GET calls: reverse geocoding a "lng,lat" string and
 * looking up weather by area code, each emitting one parsed model.
 */
package com.fh.amap.api;

import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.WeatherModel;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 高德 Web 服务接口
 */
public interface AmapApi {
    @GET("v3/geocode/regeo")
    Observable<CoordinateModel> regeo(@Query("location") String location, @Query("key") String key);

    @GET("v3/weather/weatherInfo")
    Observable<WeatherModel> weatherInfo(@Query("city") String adCode, @Query("key") String key);
}
