package cn.pelbedex.xczxapp.bean;

/**
 * A file already on the server, in an edit screen: its id, picture address, video, description
 * and, once replaced, the new local picture.
 */
public class ImageItem3 implements java.io.Serializable {

    private String id;
    private String picUrl;
    private String videoPath;
    private String describe;
    private com.lzy.imagepicker.bean.ImageItem imageItem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public com.lzy.imagepicker.bean.ImageItem getImageItem() {
        return imageItem;
    }

    public void setImageItem(com.lzy.imagepicker.bean.ImageItem imageItem) {
        this.imageItem = imageItem;
    }

}
