package com.solverio.spbj.bean.response;

/**
 * 已保存的反馈
 */
public class SuggestVo {
    private int id;
    private String message;
    private String mobile;
}
