/*
 * Gson-mapped live weather entry; both values are kept as the strings the service sends.
 */
package com.fh.amap.api.bean;

/**
 * 实况天气
 */
public class WbaseModel {
    private String weather;
    private String temperature;

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
