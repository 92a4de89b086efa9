// Stand-in for XBanner's com.stx.xhb.xbanner.entity.LocalImageInfo (library not served): a page from a drawable resource.
package com.stx.xhb.xbanner.entity;

public class LocalImageInfo extends SimpleBannerInfo {
    private final int bannerRes;

    public LocalImageInfo(int bannerRes) {
        this.bannerRes = bannerRes;
    }

    @Override
    public Integer getXBannerUrl() {
        return bannerRes;
    }
}
