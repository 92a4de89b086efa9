/*
 * Feedback body: the message text and the contact the user entered, with plain getters and
 * setters.
 */
package com.solverio.spbj.bean.request;

/**
 * 意见反馈：内容与联系方式
 */
public class SuggestRequestBean {
    private String message;
    private String mobile;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
