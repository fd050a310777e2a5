/* Stand-in for ImagePicker (com.lzy.imagepicker.view.CropImageView): only its crop-frame Style enum is used. */
package com.lzy.imagepicker.view;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Style {
        RECTANGLE
    }
}
