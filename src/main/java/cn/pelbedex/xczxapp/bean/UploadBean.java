/*
 * Holds two upload size thresholds read by Gson, a maximum and a warning threshold, each with the
 * message text sent alongside it. No checks or unit conversions happen in this class.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadBean implements Serializable {


    /**
     * Both sizes are 0 when their keys are absent, because int fields default to 0.
     */
    @SerializedName("maxsize")
    private int maxSize;//最大上传大小
    @SerializedName("maxsize_msg")
    private String maxsizeMsg;//最大上传大小提示

    @SerializedName("warningsize")
    private int warningSize;//提示阀值
    @SerializedName("warningsize_msg")
    private String warningsizeMsg;//大于提示阀值提示信息

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public String getMaxsizeMsg() {
        return maxsizeMsg;
    }

    public void setMaxsizeMsg(String maxsizeMsg) {
        this.maxsizeMsg = maxsizeMsg;
    }

    public int getWarningSize() {
        return warningSize;
    }

    public void setWarningSize(int warningSize) {
        this.warningSize = warningSize;
    }

    public String getWarningsizeMsg() {
        return warningsizeMsg;
    }

    public void setWarningsizeMsg(String warningsizeMsg) {
        this.warningsizeMsg = warningsizeMsg;
    }
}
