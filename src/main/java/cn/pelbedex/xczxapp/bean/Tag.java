package cn.pelbedex.xczxapp.bean;

/**
 * A tag that web pages count through JavaScriptObject.setTag (db/TagDao): the tag, the page's key
 * for it and how often it was set.
 */
public class Tag {

    private Long id;
    private String tag;
    private String key;
    private int count;

    public Tag() {
    }

    public Tag(Long id, String tag, String key, int count) {
        this.id = id;
        this.tag = tag;
        this.key = key;
        this.count = count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
