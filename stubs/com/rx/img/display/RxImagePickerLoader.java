// Stand-in for RxImagePicker's loader interface (com.rx.img.display): shows one picture.
package com.rx.img.display;

import android.widget.ImageView;

public interface RxImagePickerLoader {
    void display(ImageView imageView, String path, int width, int height);
}
