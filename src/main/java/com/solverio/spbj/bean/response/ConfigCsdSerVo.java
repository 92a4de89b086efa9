/*
 * Read-only reply holding one support contact field, filled by parsing.
 */
package com.solverio.spbj.bean.response;

/**
 * 客服信息
 */
public class ConfigCsdSerVo {
    private String qq;

    public String getQq() {
        return qq;
    }
}
