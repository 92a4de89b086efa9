/*
 * Read-only share card data. toString serialises it with Gson, e.g. {"title":"…","url":"…"},
 * leaving out null fields.
 */
package com.solverio.spbj.bean.response;

import com.google.gson.Gson;

/**
 * 分享信息
 */
public class ConfigShareVo {
    private String icon;
    private String title;
    private String url;
    private String description;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Builds a new Gson on every call; this is cheap enough for occasional logging or storage.
        return new Gson().toJson(this);
    }
}
