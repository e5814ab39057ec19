/*
 * Gson-mapped description of one form column: its column, control id, visibility flag, description
 * and default value.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormBean implements Serializable {

    @SerializedName("col")
    private String col;
    /**
     * The JSON key controlid is all lowercase, while the field uses camel case.
     */
    @SerializedName("controlid")
    private String controlId;
    /**
     * Stays 0 when the key is absent, because Gson runs field initializers through the implicit
     * no-argument constructor.
     */
    @SerializedName("show")
    private int show = 0;
    @SerializedName("desc")
    private String desc;

    /**
     * Kept as a string whatever the control is; any conversion is left to the reader.
     */
    @SerializedName("defaultval")
    private String defaultval;

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDefaultval() {
        return defaultval;
    }

    public void setDefaultval(String defaultval) {
        this.defaultval = defaultval;
    }
}
