package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 网页通过openPage打开页面时的参数（BaseData的data部分）
 */
public class PageEntity {

    /**
     * Base64 of the UTF-8 title.
     */
    @SerializedName("pageTitle")
    private String pageTitle;
    @SerializedName("pageUrl")
    private String pageUrl;
    @SerializedName("noShareFlag")
    private int noShareFlag;
    /**
     * "zt" opens the page without the share header ("blank").
     */
    @SerializedName("newsType")
    private String newsType;
    /**
     * Route "news": the short video to open.
     */
    @SerializedName("siteId")
    private int siteId;
    @SerializedName("cid")
    private int cid;
    @SerializedName("docId")
    private int docId;
    /**
     * Route "uploadFile": where the picked file is posted (multipart part "file").
     */
    @SerializedName("fileAction")
    private String fileAction;
    /**
     * JS function called with (page name, upload response).
     */
    @SerializedName("function")
    private String function;
    /**
     * Allowed file extensions such as "pdf"; empty means the media picker.
     */
    @SerializedName("mimeTypes")
    private List<String> mimeTypes;

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getNoShareFlag() {
        return noShareFlag;
    }

    public String getNewsType() {
        return newsType;
    }

    public int getSiteId() {
        return siteId;
    }

    public int getCid() {
        return cid;
    }

    public int getDocId() {
        return docId;
    }

    public String getFileAction() {
        return fileAction;
    }

    public String getFunction() {
        return function;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }
}
