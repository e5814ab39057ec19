/*
 * Holds one draft as plain mutable fields with getters and setters and no logic.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * An unsent circle post kept as a draft: its circle, title, text and attachments.
 */
public class CircleDrafts implements java.io.Serializable {

    private int hid;
    private String title;
    private String content;
    /**
     * Serializing a draft also needs the list object itself to be serializable;
     * java.util.ArrayList is.
     */
    private java.util.List<CircleAttachmentEntiy> data;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public java.util.List<CircleAttachmentEntiy> getData() {
        return data;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in the
     * draft, and a null list is stored as null.
     */
    public void setData(java.util.List<CircleAttachmentEntiy> data) {
        this.data = data;
    }

}
