/*
 * Plain bean whose two strings are set and read only through their setters and getters; both stay
 * null until set.
 */
package cn.pelbedex.xczxapp.entity;

/**
 * 轮播图条目：标题和图片地址
 */
public class BannerEntity {

    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
