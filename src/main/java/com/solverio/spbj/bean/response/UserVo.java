/*
 * Read-only user record with getters only. toString gives Gson JSON of every field, the token
 * included, which Gson can parse back into a UserVo.
 */
package com.solverio.spbj.bean.response;

import com.google.gson.Gson;

/**
 * 用户信息；toString() 为 JSON，保存到本地后可再解析回来
 */
public class UserVo {
    private int id;
    private String token;
    private String nickname;
    private String mobile;
    private String avatar;
    // 0 游客，1 手机号登录用户
    private int userType;
    /**
     * An int, not a boolean; getVip returns it unchanged.
     */
    private int vip;
    /**
     * Kept as the server's text; it is never parsed into a date here.
     */
    private String vipExpireDate;
    private int videoFreeSaveTimes;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserType() {
        return userType;
    }

    public int getVip() {
        return vip;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public int getVideoFreeSaveTimes() {
        return videoFreeSaveTimes;
    }

    @Override
    public String toString() {
        // Every field is a plain type, so the JSON round-trips through Gson without custom
        // adapters.
        return new Gson().toJson(this);
    }
}
