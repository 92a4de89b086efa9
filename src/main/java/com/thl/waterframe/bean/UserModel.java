/*
 * Persists one user id string through LitePal, with nothing beyond the field and its getter and
 * setter.
 */
package com.thl.waterframe.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 登录用户，登录时存入本地数据库，退出时删除
 */
public class UserModel extends LitePalSupport {
    private String f_UserId;

    public String getF_UserId() {
        return f_UserId;
    }

    public void setF_UserId(String f_UserId) {
        this.f_UserId = f_UserId;
    }
}
