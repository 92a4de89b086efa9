package com.thl.thl_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One advert from updateAdvert, stored as it came. advert_location names where it shows
 * ("banner", "apptab", ...); advert_type 0 is a web page: param_0 its picture, param_1 its URL,
 * param_3 the page's method that receives the user's id.
 */
public class AdvertModel extends LitePalSupport {
    private String advert_title;
    private String advert_location;
    private int advert_type;
    private String advert_param_0;
    private String advert_param_1;
    private String advert_param_3;

    public String getAdvert_title() {
        return advert_title;
    }

    public String getAdvert_location() {
        return advert_location;
    }

    public int getAdvert_type() {
        return advert_type;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }

    public String getAdvert_param_1() {
        return advert_param_1;
    }

    public String getAdvert_param_3() {
        return advert_param_3;
    }
}
