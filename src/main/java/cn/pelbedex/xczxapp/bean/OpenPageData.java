/*
 * Holds one page's settings as read from JSON by Gson through the @SerializedName keys, and is
 * Serializable so the whole object can be handed on as one value. Most members are plain get/set
 * pairs on their fields. The one derived value is the image size: setImageMaxSize splits a "width
 * x height" string into imgWidth and imgHeight. Gson writes fields by reflection and does not call
 * setters, so after parsing those two stay 0 unless the JSON has imgWidth and imgHeight keys
 * itself. Three int fields start at -1, so a key missing from the JSON leaves -1 rather than 0.
 */
package cn.pelbedex.xczxapp.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OpenPageData implements Serializable {

    /**
     * Either the lower-case or the capitalised key fills this field, and Gson writes it back out
     * under "id".
     */
    @SerializedName(value = "id", alternate = "ID")
    private String id;
    /**
     * As with id, "type" or "Type" is read and "type" is written.
     */
    @SerializedName(value = "type", alternate = "Type")
    private int type;

    /**
     * The class has an implicit no-argument constructor that Gson runs, so this initialiser holds
     * when the JSON has no hid key. Callers can then tell a missing hid (-1) from a sent 0.
     */
    @SerializedName("hid")
    private int hid =-1;
    /**
     * The action strings and fileList are kept exactly as sent, with no parsing here.
     */
    @SerializedName("contAction")
    private String contAction;
    @SerializedName("fileAction")
    private String fileAction;
    @SerializedName("classAction")
    private String classAction;
    @SerializedName("viewAction")
    private String viewAction;
    @SerializedName("fileList")
    private String fileList;
    /**
     * Gson maps this nested object into MyAttributes, and the field is null when the key is
     * absent.
     */
    @SerializedName("attributes")
    private MyAttributes attributes;

    @SerializedName("maxaudio")
    private int maxAudio;//音频最多数
    @SerializedName("maxvideo")
    private int maxVideo;//视频最多数
    @SerializedName("image_limit_size")
    private int imageLimitSize;//图片大小
    @SerializedName("maximage")
    private int maxImage;//图片最多数
    @SerializedName("image_max_size")
    private String imageMaxSize;//图片最大尺寸，格式为 宽x高
    private int imgWidth;
    private int imgHeight;
    @SerializedName("audio_time_count")
    private int audioTime;//音频最大时长
    @SerializedName("video_time_count")
    private int videoTime;//视频最大时长

    /**
     * The JSON key is "class", a Java keyword, so the field uses a different name.
     */
    @SerializedName("class")
    private List<ChannelBean> channelList;
    @SerializedName("form_args")
    private List<FormBean> formList;

    /**
     * Like hid, this keeps -1 when the key is missing.
     */
    @SerializedName("noShareFlag")
    private int noShareFlag=-1;
    @SerializedName("sourceFlag")
    private String sourceFlag;

    @SerializedName("errorssmsg")
    private String errorssmsg;
    @SerializedName("successmsg")
    private String successmsg;
    /**
     * This is -1 when the JSON has no refresh key.
     */
    @SerializedName("refresh")
    private int refresh=-1;

    @SerializedName("timecount")
    private int timecount;
    @SerializedName("musicsrc")
    private String musicsrc;
    @SerializedName("musicandlic")
    private String musicandlic;

    @SerializedName("pageTitle")
    private String pageTitle;
    @SerializedName("pageUrl")
    private String pageUrl;

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getNoShareFlag() {
        return noShareFlag;
    }

    public void setNoShareFlag(int noShareFlag) {
        this.noShareFlag = noShareFlag;
    }

    public String getSourceFlag() {
        return sourceFlag;
    }

    public void setSourceFlag(String sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public String getContAction() {
        return contAction;
    }

    public void setContAction(String contAction) {
        this.contAction = contAction;
    }

    public String getFileAction() {
        return fileAction;
    }

    public void setFileAction(String fileAction) {
        this.fileAction = fileAction;
    }

    public String getClassAction() {
        return classAction;
    }

    public void setClassAction(String classAction) {
        this.classAction = classAction;
    }

    public String getViewAction() {
        return viewAction;
    }

    public void setViewAction(String viewAction) {
        this.viewAction = viewAction;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public MyAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(MyAttributes attributes) {
        this.attributes = attributes;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public String getImageMaxSize() {
        return imageMaxSize;
    }

    public void setImageMaxSize(String imageMaxSize) {
        this.imageMaxSize = imageMaxSize;
        // Only strings that contain a lower-case "x" are parsed. Null, an empty string or
        // "720X1280" leave imgWidth and imgHeight at their earlier values.
        if (!TextUtils.isEmpty(imageMaxSize) && imageMaxSize.contains("x")) {
            // For example, "720x1280" splits into ["720","1280"], which gives width 720 and height
            // 1280. A part that is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException. "720x" splits into a single element, so temps[1] throws
            // ArrayIndexOutOfBoundsException. In both cases imageMaxSize has already been stored.
            String[] temps = imageMaxSize.split("x");
            imgWidth = Integer.valueOf(temps[0]);
            imgHeight = Integer.valueOf(temps[1]);
            setImgWidth(imgWidth);
            setImgHeight(imgHeight);
        }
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

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getMaxVideo() {
        return maxVideo;
    }

    public void setMaxVideo(int maxVideo) {
        this.maxVideo = maxVideo;
    }

    public int getMaxAudio() {
        return maxAudio;
    }

    public void setMaxAudio(int maxAudio) {
        this.maxAudio = maxAudio;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public int getImageLimitSize() {
        return imageLimitSize;
    }

    public void setImageLimitSize(int imageLimitSize) {
        this.imageLimitSize = imageLimitSize;
    }

    public List<ChannelBean> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelBean> channelList) {
        this.channelList = channelList;
    }

    public List<FormBean> getFormList() {
        return formList;
    }

    public void setFormList(List<FormBean> formList) {
        this.formList = formList;
    }

    public String getSuccessmsg() {
        return successmsg;
    }

    public void setSuccessmsg(String successmsg) {
        this.successmsg = successmsg;
    }

    public String getErrorssmsg() {
        return errorssmsg;
    }

    public void setErrorssmsg(String errorssmsg) {
        this.errorssmsg = errorssmsg;
    }

    public int getTimecount() {
        return timecount;
    }

    public void setTimecount(int timecount) {
        this.timecount = timecount;
    }

    public String getMusicandlic() {
        return musicandlic;
    }

    public void setMusicandlic(String musicandlic) {
        this.musicandlic = musicandlic;
    }

    public String getMusicsrc() {
        return musicsrc;
    }

    public void setMusicsrc(String musicsrc) {
        this.musicsrc = musicsrc;
    }
}
