/*
 * Wraps an advert model as an XBanner entry. getXBannerUrl hands back the whole advert model
 * instead of a URL string.
 */
package com.solverio.spbj.advert;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

/**
 * A banner page for a stored advert.
 */
public class BannerImageInfo extends SimpleBannerInfo {
    private final AdvertModel advertModel;

    public BannerImageInfo(AdvertModel advertModel) {
        this.advertModel = advertModel;
    }

    @Override
    public AdvertModel getXBannerUrl() {
        return advertModel;
    }
}
