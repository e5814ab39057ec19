/*
 * Plain holder for one question type's three string codes and its name, with no checks on any of
 * them.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * A wenzheng (question) type (G1 config wzTypeBeanList, or the type list call).
 */
public class WzTypeBean implements java.io.Serializable {

    /**
     * The fields keep their capitalised names. A serializer that maps by field name expects keys
     * spelled exactly this way, so renaming a field changes what it binds to.
     */
    private String CID;
    private String CName;
    private String PID;
    private String AID;

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getCName() {
        return CName;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

}
