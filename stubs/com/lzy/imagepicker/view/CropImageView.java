// Stand-in for lzy ImagePicker's CropImageView (not served): only the crop frame's shape is used
// (ImagePicker crops in code, see ui/ImageGridActivity).
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
