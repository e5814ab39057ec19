/*
 * Holds a grid icon's title and icon resource with getters and setters and no logic.
 */
package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

/**
 * An icon of the drawer's grid.
 */
public class HomeGridBean implements Serializable {

    private String title;
    /**
     * A primitive int, so an icon that was never set reads 0 rather than null.
     */
    private int iconId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
