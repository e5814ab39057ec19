package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The attributes a page hands to the circle post screens (OpenPageData "attributes"): the text
 * colours the author may choose from.
 */
public class MyAttributes implements Serializable {

    private List<String> colors;

    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }
}
