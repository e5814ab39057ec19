/*
 * Holds one form field's settings as plain values with getters and setters and no logic.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * A field of a form page (openPage uploadPage "form_args": controlid, col, show, desc, defaultval).
 */
public class CommonForm implements java.io.Serializable {

    private String id;
    private String col;
    /**
     * A boxed Integer, so a missing value stays null rather than 0; code that unboxes getShow()
     * into an int throws a NullPointerException when it is null.
     */
    private Integer show;
    private String desc;
    private String defaultval;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public Integer getShow() {
        return show;
    }

    public void setShow(Integer show) {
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
