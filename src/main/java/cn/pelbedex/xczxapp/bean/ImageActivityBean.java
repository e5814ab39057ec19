/*
 * Serializable record of one activity: its id, subject and document channel id. All three are
 * strings that default to empty rather than null.
 */
package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

public class ImageActivityBean implements Serializable {
    private String activityid = "";
    private String activitysubject = "";
    /**
     * The channel id is kept as a string, like the other ids, so no numeric parsing happens here.
     */
    private String documentchannelid = "";

    public String getActivityid() {
        return activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public String getActivitysubject() {
        return activitysubject;
    }

    public void setActivitysubject(String activitysubject) {
        this.activitysubject = activitysubject;
    }

    public String getDocumentchannelid() {
        return documentchannelid;
    }

    public void setDocumentchannelid(String documentchannelid) {
        this.documentchannelid = documentchannelid;
    }
}
