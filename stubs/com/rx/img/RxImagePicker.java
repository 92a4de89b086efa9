// Stand-in for RxImagePicker (com.rx.img), which the registry does not serve: only the global
// image loader that FrameApplication installs.
package com.rx.img;

import com.rx.img.display.RxImagePickerLoader;

public class RxImagePicker {
    private static RxImagePickerLoader imageLoader;

    public static void init(RxImagePickerLoader loader) {
        imageLoader = loader;
    }

    public static RxImagePickerLoader getImageLoader() {
        return imageLoader;
    }
}
