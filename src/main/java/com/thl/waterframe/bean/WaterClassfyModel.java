/*
 * A LitePal record pairing a category id with its name; with getters only, its fields are never
 * set through this class.
 */
package com.thl.waterframe.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 水印分类，来自 assets/CategoryList.json
 */
public class WaterClassfyModel extends LitePalSupport {
    private String f_ClassfyId;
    private String f_ClassfyName;

    public String getF_ClassfyId() {
        return f_ClassfyId;
    }

    public String getF_ClassfyName() {
        return f_ClassfyName;
    }
}
