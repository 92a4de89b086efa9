/*
 * Read-only update details from the server, with getters only. UpdateDialog shows versionName in
 * its title and content as its body.
 */
package com.solverio.spbj.bean.response;

/**
 * 版本更新信息
 */
public class ConfigPackageUpdateVo {
    // 1 表示已下架，不提示更新
    private int isOut;
    // 可更新的渠道，逗号分隔
    private String channels;
    /**
     * An integer version number, separate from the display text in versionName.
     */
    private int versionSn;
    private String versionName;
    private String content;
    private String appUrl;
    // 3 去应用市场更新，其余直接下载
    private int updateMode;
    /**
     * Plain text as sent by the server; this class does not split or check it.
     */
    private String marketNames;
    private String md5;

    public int getIsOut() {
        return isOut;
    }

    public String getChannels() {
        return channels;
    }

    public int getVersionSn() {
        return versionSn;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public String getMarketNames() {
        return marketNames;
    }

    public String getMd5() {
        return md5;
    }
}
