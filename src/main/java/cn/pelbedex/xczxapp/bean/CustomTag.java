/*
 * Holds a tag's id, name and type as Strings with getters and setters; each reads null until set.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * A tag picked for an image album post.
 */
public class CustomTag implements java.io.Serializable {

    private String tagId;
    private String tagName;
    private String type;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
