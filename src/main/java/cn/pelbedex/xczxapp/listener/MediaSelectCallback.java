package cn.pelbedex.xczxapp.listener;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/**
 * Result of PictureHelper.openGalleryWithCallback: the chosen media, or a cancel.
 */
public interface MediaSelectCallback {
    void onResult(ArrayList<LocalMedia> result);

    void onCancel();
}
