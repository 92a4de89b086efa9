// Stand-in for XBanner's com.stx.xhb.xbanner.entity.SimpleBannerInfo (library not served): a banner page model.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    /** What the page shows: a picture model for the image loader. */
    public abstract Object getXBannerUrl();
}
