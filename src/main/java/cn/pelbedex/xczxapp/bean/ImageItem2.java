/*
 * Pairs an image-picker ImageItem with a text description and a video file path. The strings start
 * empty, but imageItem stays null until setImageItem runs.
 */
package cn.pelbedex.xczxapp.bean;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;

public class ImageItem2 implements Serializable {
    private String describe = "";
    private String videoFile = "";
    private ImageItem imageItem;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public void setImageItem(ImageItem imageItem) {
        this.imageItem = imageItem;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }
}
