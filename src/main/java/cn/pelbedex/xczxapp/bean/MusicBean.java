/*
 * Holds the details of one audio file as plain strings: its name, path, size, duration and last
 * change. Whatever fills it decides their format, because the getters and setters only store and
 * return values, with no check or conversion. It is Serializable, so it can travel through Java
 * serialization as a whole.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * A music file on the device (AudioListActivity): name, path, size, duration, last change.
 */
public class MusicBean implements java.io.Serializable {

    private String musicName;
    private String musicPath;
    /**
     * Size, duration and last change are kept as text rather than numbers, so comparing or sorting
     * them by value needs parsing first.
     */
    private String musicSize;
    private String musicDuration;
    private String musicLastModified;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }

    public String getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(String musicDuration) {
        this.musicDuration = musicDuration;
    }

    public String getMusicLastModified() {
        return musicLastModified;
    }

    public void setMusicLastModified(String musicLastModified) {
        this.musicLastModified = musicLastModified;
    }

}
