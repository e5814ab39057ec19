/*
 * Gson-mapped icon color settings with a version string, plus a fromJson helper.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IconConfig implements Serializable {

    @SerializedName("version")
    private String version;
    /**
     * The JSON uses t-prefixed keys, and tHighlightColor is read into focusColor.
     */
    @SerializedName("tNormalColor")
    private String normalColor;
    @SerializedName("tHighlightColor")
    private String focusColor;
    /**
     * Colors stay as raw strings; nothing here validates or parses them.
     */
    @SerializedName("tBgColor")
    private String bgColor;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    public String getFocusColor() {
        return focusColor;
    }

    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public static IconConfig fromJson(String json) {
        // Uses plain, non-lenient Gson with no try/catch, so malformed JSON throws to the caller
        // instead of returning null as ChannelBean and KeyWords do.
        return new Gson().fromJson(json,IconConfig.class);
    }
}
