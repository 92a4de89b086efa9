/*
 * Gson-mapped weather reply; lives stays null when the reply lacks that field.
 */
package com.fh.amap.api.bean;

import java.util.List;

/**
 * 天气查询 /v3/weather/weatherInfo 的结果，lives 为实况
 */
public class WeatherModel {
    private List<WbaseModel> lives;

    public List<WbaseModel> getLives() {
        return lives;
    }
}
