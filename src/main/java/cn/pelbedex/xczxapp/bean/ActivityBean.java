/*
 * Holds one campaign entry as plain fields with getters and setters and no logic; the strings stay
 * null until set.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * A campaign entry of the G1 config (activityBeanList): title, lead title, picture, page and turn.
 */
public class ActivityBean implements java.io.Serializable {

    private String name;
    private String leadtitle;
    private String picUrl;
    private String url;
    /**
     * A primitive int, so an entry whose turn was never set reads 0, not null.
     */
    private int turn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLeadtitle() {
        return leadtitle;
    }

    public void setLeadtitle(String leadtitle) {
        this.leadtitle = leadtitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

}
