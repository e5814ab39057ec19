package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

/**
 * A named link of the configuration (a tab or page): its title, its address (value; url for the
 * news colour tabs), target 1 to open links in a new page, and swipe, the height of the area where
 * the page keeps horizontal swipes.
 */
public class LinkBean implements Serializable {

    private String name;
    private String value;
    private String url;
    private int target;
    private int swipe;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getSwipe() {
        return swipe;
    }

    public void setSwipe(int swipe) {
        this.swipe = swipe;
    }
}
