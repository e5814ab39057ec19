package cn.pelbedex.xczxapp.bean;

/**
 * The text style of a circle attachment's line: colour and weight (bold or normal).
 */
public class FontAttribute implements java.io.Serializable {

    private String color;
    private String fontWeight;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

}
