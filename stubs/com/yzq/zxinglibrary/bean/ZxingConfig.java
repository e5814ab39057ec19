// Stand-in for yzq zxinglibrary's ZxingConfig (not served): the scanner screen's options, handed to it in
// the intent extra "zxingConfig".
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Holds only four options; the library's class also has others, such as the album and flashlight
 * switches.
 */
public class ZxingConfig implements Serializable {

    private boolean playBeep = true;
    private boolean shake = true;
    private boolean fullScreenScan = true;
    private boolean showbottomLayout = true;

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public boolean isShowbottomLayout() {
        return showbottomLayout;
    }

    public void setShowbottomLayout(boolean showbottomLayout) {
        this.showbottomLayout = showbottomLayout;
    }
}
