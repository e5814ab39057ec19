/*
 * Serializable record of one video attached to an article. It holds its id and the article id, a
 * description, a thumbnail path, the video path and the AlbumFile the user picked.
 */
package cn.pelbedex.xczxapp.bean;

import com.yanzhenjie.album.AlbumFile;

import java.io.Serializable;

public class VideoItem implements Serializable {
    /**
     * Ids are kept as strings that default to empty, so an item that is not yet saved has ""
     * rather than null.
     */
    private String id = "";
    //use article id
    private String newsId = "";
    private String describe = "";
    private String imageThumb = "";
    private String videoPath = "";
    /**
     * Unlike the string fields, albumFile starts null, so callers must check it before reading the
     * picked file.
     */
    private AlbumFile albumFile = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public AlbumFile getAlbumFile() {
        return albumFile;
    }

    public void setAlbumFile(AlbumFile albumFile) {
        this.albumFile = albumFile;
    }
}
