/*
 * Static, mutable text shared across the process; each field stays null until assigned.
 */
package com.thl.waterframe.config;

/**
 * 定位与天气，BaseAppActivity 定位成功后写入，水印文字读取
 */
public class AppConfig {
    public static String locationStr;
    public static String weatherStr;
    public static String temp;
}
