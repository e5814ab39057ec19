package cn.pelbedex.xczxapp.activity.video;

import android.graphics.Bitmap;

/**
 * One video file of the device as ChooseVideoActivity lists it: its first frame (null when it
 * can't be read), path, name, size and date as shown.
 */
public class MyVideo {
    private Bitmap thumbnail;
    private String path;
    private String name;
    private String size;
    private String lastModified;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
