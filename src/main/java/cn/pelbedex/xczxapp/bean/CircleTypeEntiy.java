package cn.pelbedex.xczxapp.bean;

/**
 * A circle (圈子) a post can go to: hid and title.
 */
public class CircleTypeEntiy implements java.io.Serializable {

    private int hid;
    private String title;

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
