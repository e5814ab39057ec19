/*
 * Holds one attachment of a circle post as mutable fields with getters and setters; the only logic
 * is two field defaults. The fields fall into groups: server ids (id, hid, supply_id, mark, col2);
 * the text line and its style (title, txtColor, bold, attribute); where the file lives (domain,
 * path, filePath, fileDuration); media covers (cover_Audio, cover_Thumbs and three video
 * captures); and the picked picture's metadata (img*). Every field is a String or a primitive, so
 * Java serialization carries the whole entry. CircleDrafts keeps these entries in its list.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * An attachment of a circle post: a picture (img*), video (captures) or audio (cover), with the
 * text line drawn on it (title, txtColor, bold as attribute JSON) and the server's ids. A new, local
 * attachment has id -1 (the screens and CircleAdapter take id > -1 for one on the server) and the
 * default text colour, which CircleAdapter parses on every bind.
 */
public class CircleAttachmentEntiy implements java.io.Serializable {

    /**
     * Set by the field initializer, so any object made through the no-argument constructor starts
     * at -1 until setId or a source of data gives it a server id.
     */
    private int id = -1;
    private int hid;
    private String supply_id;
    private int mark;
    private int col2;
    private String title;
    /**
     * Initialised like id, so an attachment whose colour was never set still has a parsable colour
     * string.
     */
    private String txtColor = "#333333";
    /**
     * Primitive, so an attachment reads not bold until set.
     */
    private boolean bold;
    /**
     * Kept apart from txtColor and bold: no setter here updates the other, so whoever changes the
     * style must keep attribute and those two fields in step.
     */
    private String attribute;
    private String domain;
    private String path;
    private String filePath;
    private long fileDuration;
    private String cover_Audio;
    private String cover_Thumbs;
    /**
     * The three video captures are separate fields, not a list, so code that reads them must
     * handle each field, and each can be null on its own.
     */
    private String videoCapture1;
    private String videoCapture2;
    private String videoCapture3;
    private String imgName;
    private String imgPath;
    /**
     * The picture's size, dimensions, MIME type and add time stay 0 or null until copied in from a
     * picked image; nothing here computes them from imgPath.
     */
    private long imgSize;
    private int imgWidth;
    private int imgHeight;
    private String imgMimeType;
    private long imgAddTime;

    public int getId() {
        return id;
    }

    /**
     * Accepts any int with no check; an attachment counts as local again only when set back to -1
     * or lower.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public String getSupply_id() {
        return supply_id;
    }

    public void setSupply_id(String supply_id) {
        this.supply_id = supply_id;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getCol2() {
        return col2;
    }

    public void setCol2(int col2) {
        this.col2 = col2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTxtColor() {
        return txtColor;
    }

    /**
     * Not validated: a null or malformed colour is stored as given and only fails later, when the
     * colour string is parsed.
     */
    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(long fileDuration) {
        this.fileDuration = fileDuration;
    }

    public String getCover_Audio() {
        return cover_Audio;
    }

    public void setCover_Audio(String cover_Audio) {
        this.cover_Audio = cover_Audio;
    }

    public String getCover_Thumbs() {
        return cover_Thumbs;
    }

    public void setCover_Thumbs(String cover_Thumbs) {
        this.cover_Thumbs = cover_Thumbs;
    }

    public String getVideoCapture1() {
        return videoCapture1;
    }

    public void setVideoCapture1(String videoCapture1) {
        this.videoCapture1 = videoCapture1;
    }

    public String getVideoCapture2() {
        return videoCapture2;
    }

    public void setVideoCapture2(String videoCapture2) {
        this.videoCapture2 = videoCapture2;
    }

    public String getVideoCapture3() {
        return videoCapture3;
    }

    public void setVideoCapture3(String videoCapture3) {
        this.videoCapture3 = videoCapture3;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getImgSize() {
        return imgSize;
    }

    public void setImgSize(long imgSize) {
        this.imgSize = imgSize;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgMimeType() {
        return imgMimeType;
    }

    public void setImgMimeType(String imgMimeType) {
        this.imgMimeType = imgMimeType;
    }

    public long getImgAddTime() {
        return imgAddTime;
    }

    public void setImgAddTime(long imgAddTime) {
        this.imgAddTime = imgAddTime;
    }

}
