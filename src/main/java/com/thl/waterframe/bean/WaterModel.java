/*
 * A LitePal record for one watermark: a name, remote mark and demo image links, and local copies
 * of both, where only the local paths have setters.
 */
package com.thl.waterframe.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 水印，来自 assets/DetailList.json；图片在 assets/water/ 下，初始化时复制到缓存目录
 */
public class WaterModel extends LitePalSupport {
    /**
     * LitePal treats a field named id as the row key, so getId returns the saved row's identifier.
     */
    private long id;
    private String f_WaterId;
    /**
     * Has no accessor here; it is only persisted alongside the other fields.
     */
    private String f_ClassfyId;
    private String f_WaterName;
    private String f_MarkFileUrl;
    private String f_DemoFileUrl;
    /**
     * Null until set through the setters below, unlike the remote links, which this class never
     * changes.
     */
    private String f_MarkFileLocalUrl;
    private String f_DemoFileLocalUrl;

    public long getId() {
        return id;
    }

    public String getF_WaterName() {
        return f_WaterName;
    }

    public String getF_MarkFileUrl() {
        return f_MarkFileUrl;
    }

    public String getF_DemoFileUrl() {
        return f_DemoFileUrl;
    }

    public String getF_MarkFileLocalUrl() {
        return f_MarkFileLocalUrl;
    }

    public void setF_MarkFileLocalUrl(String f_MarkFileLocalUrl) {
        this.f_MarkFileLocalUrl = f_MarkFileLocalUrl;
    }

    public String getF_DemoFileLocalUrl() {
        return f_DemoFileLocalUrl;
    }

    public void setF_DemoFileLocalUrl(String f_DemoFileLocalUrl) {
        this.f_DemoFileLocalUrl = f_DemoFileLocalUrl;
    }
}
