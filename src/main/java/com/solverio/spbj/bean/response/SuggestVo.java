package com.solverio.spbj.bean.response;

/**
 * 已保存的反馈（调用方不读其字段）
 */
public class SuggestVo {
}
