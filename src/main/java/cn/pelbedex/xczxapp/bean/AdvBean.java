package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

/**
 * The splash advertisement: the picture, the page it opens, its title and whether that page may be
 * shared.
 */
public class AdvBean implements Serializable {

    private String title;
    private String value;
    private String picUrl;
    private int canshare;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getCanshare() {
        return canshare;
    }

    public void setCanshare(int canshare) {
        this.canshare = canshare;
    }
}
