/*
 * Adapts RxImagePicker's loader interface to Glide, loading each path into its ImageView.
 */
package com.thl.waterframe.config;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rx.img.display.RxImagePickerLoader;

/**
 * RxImagePicker 的图片加载
 */
public class GlideImageLoader implements RxImagePickerLoader {
    @Override
    public void display(ImageView imageView, String path, int width, int height) {
        // override makes Glide decode at width by height pixels instead of the view's measured
        // size.
        Glide.with(imageView.getContext()).load(path).override(width, height).into(imageView);
    }
}
