/*
 * Holds one channel entry as four String fields with getters and setters and no logic.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * A class (channel) of a form page (openPage uploadPage "class": Title, ID, PID, AID).
 */
public class CommonChannel implements java.io.Serializable {

    /**
     * All four ids and the name are Strings, so ids are stored exactly as received with no numeric
     * conversion, and each reads null until set.
     */
    private String commonName;
    private String commonId;
    private String commonPid;
    private String commonAid;

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCommonId() {
        return commonId;
    }

    public void setCommonId(String commonId) {
        this.commonId = commonId;
    }

    public String getCommonPid() {
        return commonPid;
    }

    public void setCommonPid(String commonPid) {
        this.commonPid = commonPid;
    }

    public String getCommonAid() {
        return commonAid;
    }

    public void setCommonAid(String commonAid) {
        this.commonAid = commonAid;
    }

}
