/*
 * Generic envelope for server replies, where T is the payload type, e.g. BaseEntity<UserVo>. It
 * has only getters, so instances come from parsing the response.
 */
package com.solverio.spbj.bean;

/**
 * 服务器返回的统一结构：status 为状态码，msg 为说明，data 为数据
 */
public class BaseEntity<T> {
    /**
     * Callers compare getStatus with this before trusting getData.
     */
    public static final int SUCCESS_CODE = 200;
    // token 无效或已失效
    public static final int ERROR_CODE = 401;

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
