package cn.pelbedex.xczxapp.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A drawer menu row. Type 0 is a remote web link (name, leadtitle, picture, url, shown while turn is
 * 1); types 1 to 3 are the built-in rows (push switch, clear cache, version update) with a built-in
 * icon.
 */
public class MenusBean implements Serializable {

    private String name;
    private String leadtitle;
    @SerializedName(value = "picUrl", alternate = {"image"})
    private String picUrl;
    private String url;
    private int turn;
    private int type;
    private int iconId;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
