/*
 * Holds a single photo Uri between setPhoto and getPhoto; the constructor ignores the activity it
 * is given.
 */
package com.thl.waterframe.utils;

import android.app.Activity;
import android.net.Uri;

/**
 * 拍照辅助类：保存待返回照片的 Uri，页面重建时由 BaseAppActivity 交回
 */
public class PhotoHelper {
    private Uri photo;

    public PhotoHelper(Activity activity) {
    }

    public Uri getPhoto() {
        return photo;
    }

    public void setPhoto(Uri photo) {
        this.photo = photo;
    }
}
