package cn.pelbedex.xczxapp.view;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The list player's bottom bar (play/pause, progress, time, full screen): DKPlayer's own
 * VodControlView, under the name the list screen uses.
 */
public class VodControlView extends xyz.doikki.videocontroller.component.VodControlView {

    public VodControlView(@NonNull Context context) {
        super(context);
    }
}
