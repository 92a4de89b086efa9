/*
 * One page of templates: the outer object wraps a data list of VideoBean items. VideoBean is
 * Serializable, so a single item can be put into an Intent or Bundle as it is.
 */
package com.solverio.spbj.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 一页视频模版
 */
public class VideoModelVo {
    private List<VideoBean> data;

    public List<VideoBean> getData() {
        return data;
    }

    public static class VideoBean implements Serializable {
        private int id;
        /**
         * The name shown for the template.
         */
        private String templateName;
        private String templatePic;
        // 预览视频地址
        private String templateVideo;
        // "VIP" 或 "FREE"
        private String templateAuthority;

        public int getId() {
            return id;
        }

        public String getTemplateName() {
            return templateName;
        }

        public String getTemplatePic() {
            return templatePic;
        }

        public String getTemplateVideo() {
            return templateVideo;
        }

        public String getTemplateAuthority() {
            return templateAuthority;
        }
    }
}
