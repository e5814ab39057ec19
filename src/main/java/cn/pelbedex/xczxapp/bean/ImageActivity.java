/*
 * Gson-mapped record that ties an activity id to a document channel id and a subject text.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageActivity implements Serializable {

    /**
     * Both ids are primitive ints, so a missing key reads as 0 and a non-numeric value makes the
     * whole parse fail.
     */
    @SerializedName("activityid")
    private  int activityid;
    @SerializedName("documentchannelid")
    private  int documentchannelid;
    /**
     * Null when activitysubject is absent from the JSON.
     */
    @SerializedName("activitysubject")
    private String activitysubject;

    public int getActivityid() {
        return activityid;
    }

    public void setActivityid(int activityid) {
        this.activityid = activityid;
    }

    public int getDocumentchannelid() {
        return documentchannelid;
    }

    public void setDocumentchannelid(int documentchannelid) {
        this.documentchannelid = documentchannelid;
    }

    public String getActivitysubject() {
        return activitysubject;
    }

    public void setActivitysubject(String activitysubject) {
        this.activitysubject = activitysubject;
    }
}
