/*
 * Serializable holder for one banner image URL, which is empty rather than null until set.
 */
package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

public class Banner implements Serializable {
    private String imgUrl = "";

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
