/*
 * Read-only template category with a numeric id, a display name and a hot flag, filled by parsing.
 */
package com.solverio.spbj.bean.response;

/**
 * 视频模版分类；hotLabel 为热门标签
 */
public class VideoModelTypeVo {
    private int id;
    private String templateTypeName;
    private boolean hotLabel;

    public int getId() {
        return id;
    }

    public String getTemplateTypeName() {
        return templateTypeName;
    }

    public boolean isHotLabel() {
        return hotLabel;
    }
}
