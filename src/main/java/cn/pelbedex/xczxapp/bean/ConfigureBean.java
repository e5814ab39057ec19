/*
 * Plain holder for the app's remote configuration: version and client strings, update, icon,
 * watermark, menu, upload, ad and OCR sections, member-center endpoints, home and image links, and
 * channel lists. It has no parsing or logic of its own: every getter returns the stored reference
 * and every setter overwrites it, null included. Reference fields start as null and clearVer as 0,
 * so readers must null-check any section the source did not supply. Being Serializable, it can be
 * written out only if every nested object and list it holds is serializable too.
 */
package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;
import java.util.List;

public class ConfigureBean implements Serializable {
    /**
     * ver and client are free-form strings; nothing here parses or compares them.
     */
    private String ver;

    /**
     * Has no initializer but, like every reference field here, is null until its setter runs.
     */
    private SpmBean spm;

    private String author;

    /**
     * An int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int clearVer;

    private String client;

    /**
     * These explicit null initializers change nothing at runtime: each section reads as null until
     * its setter is called.
     */
    private UpdateBean updateBean = null;
    private IconBean iconBean = null;
    private WatermarkBean watermarkBean = null;
    private RemotemenusBean remotemenusBean = null;
    private InnermenusBean innermenusBean = null;
    /**
     * The setter keeps the caller's list object, so later changes to that list show through the
     * getter.
     */
    private List<MenusBean> activityMenus = null;

    /**
     * uploadBean and advBean are single nested sections, null when absent.
     */
    private UploadBean uploadBean = null;
    private AdvBean advBean = null;
    /**
     * OcrConfig carries enablesearch, ocrtimespan and alertcount as ints.
     */
    private OcrConfig ocrConfig = null;
    /**
     * Each KeyWords entry pairs a key with a url.
     */
    private List<KeyWords> keyWordsList = null;
    /**
     * navList holds bare strings, not beans.
     */
    private List<String> navList = null;
    /**
     * Null means no list was set, which is a different state from an empty list.
     */
    private List<AccessBean> accessList = null;
    //会员相关配置
    private UcenterApiBean loginApi = null;
    /**
     * Each member-center endpoint is its own UcenterApiBean, so any one can be null independently
     * of the others.
     */
    private UcenterApiBean registerApi = null;
    private UcenterApiBean modifyApi = null;
    private UcenterApiBean smsApi = null;
    /**
     * smsApi, smsCodenApi and smsCheckApi are separate slots; setting one does not fill the
     * others.
     */
    private UcenterApiBean smsCodenApi = null;
    private UcenterApiBean smsCheckApi = null;
    private UcenterApiBean getUserApi = null;
    private UcenterApiBean logoutApi = null;
    private UcenterApiBean integrationApi = null;
    private UcenterApiBean otherApi = null;
    //Home接口
    private LinkBean homeBean = null;
    private LinkBean homeApi = null;
    /**
     * LinkBean is used both singly and in lists: colorList, imageHomes, imageLinks and dtLinks are
     * lists, and the rest are single links.
     */
    private List<LinkBean> colorList = null;
    private LinkBean imageHome = null;
    private List<LinkBean> imageHomes = null;
    private List<LinkBean> imageLinks = null;
    private LinkBean imageApi = null;
    private List<LinkBean> dtLinks = null;
    /**
     * quanHome/quanLink and govHome/govLink are each stored as separate single LinkBean fields.
     */
    private LinkBean quanHome = null;
    private LinkBean quanLink = null;
    private LinkBean govHome = null;
    private LinkBean govLink = null;
    /**
     * Has no initializer, but reads as null until it is set, like the fields around it.
     */
    private DiscoverBean discoverBean;
    /**
     * Channel lists hold ChannelBean, whose ids default to -1 and whose name defaults to an empty
     * string when Gson builds them without those keys.
     */
    private List<ChannelBean> zixunChannels = null;
    private List<ChannelBean> wenzhengChannels = null;
    private List<ChannelBean> imageChannels = null;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public SpmBean getSpm() {
        return spm;
    }

    public void setSpm(SpmBean spm) {
        this.spm = spm;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns 0 until setClearVer is called.
     */
    public int getClearVer() {
        return clearVer;
    }

    public void setClearVer(int clearVer) {
        this.clearVer = clearVer;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    /**
     * Null until setUpdateBean is called.
     */
    public UpdateBean getUpdateBean() {
        return updateBean;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    public IconBean getIconBean() {
        return iconBean;
    }

    public void setIconBean(IconBean iconBean) {
        this.iconBean = iconBean;
    }

    public WatermarkBean getWatermarkBean() {
        return watermarkBean;
    }

    public void setWatermarkBean(WatermarkBean watermarkBean) {
        this.watermarkBean = watermarkBean;
    }

    public RemotemenusBean getRemotemenusBean() {
        return remotemenusBean;
    }

    public void setRemotemenusBean(RemotemenusBean remotemenusBean) {
        this.remotemenusBean = remotemenusBean;
    }

    public InnermenusBean getInnermenusBean() {
        return innermenusBean;
    }

    public void setInnermenusBean(InnermenusBean innermenusBean) {
        this.innermenusBean = innermenusBean;
    }

    /**
     * Returns the stored list itself, not a copy, and it may be null.
     */
    public List<MenusBean> getActivityMenus() {
        return activityMenus;
    }

    public void setActivityMenus(List<MenusBean> activityMenus) {
        this.activityMenus = activityMenus;
    }

    public UploadBean getUploadBean() {
        return uploadBean;
    }

    public void setUploadBean(UploadBean uploadBean) {
        this.uploadBean = uploadBean;
    }

    public AdvBean getAdvBean() {
        return advBean;
    }

    public void setAdvBean(AdvBean advBean) {
        this.advBean = advBean;
    }

    public OcrConfig getOcrConfig() {
        return ocrConfig;
    }

    public void setOcrConfig(OcrConfig ocrConfig) {
        this.ocrConfig = ocrConfig;
    }

    public List<KeyWords> getKeyWordsList() {
        return keyWordsList;
    }

    /**
     * Stores the reference as given, and passing null clears the section.
     */
    public void setKeyWordsList(List<KeyWords> keyWordsList) {
        this.keyWordsList = keyWordsList;
    }

    public List<String> getNavList() {
        return navList;
    }

    public void setNavList(List<String> navList) {
        this.navList = navList;
    }

    public List<AccessBean> getAccessList() {
        return accessList;
    }

    public void setAccessList(List<AccessBean> accessList) {
        this.accessList = accessList;
    }

    public UcenterApiBean getLoginApi() {
        return loginApi;
    }

    public void setLoginApi(UcenterApiBean loginApi) {
        this.loginApi = loginApi;
    }

    public UcenterApiBean getRegisterApi() {
        return registerApi;
    }

    public void setRegisterApi(UcenterApiBean registerApi) {
        this.registerApi = registerApi;
    }

    public UcenterApiBean getModifyApi() {
        return modifyApi;
    }

    public void setModifyApi(UcenterApiBean modifyApi) {
        this.modifyApi = modifyApi;
    }

    public UcenterApiBean getSmsApi() {
        return smsApi;
    }

    public void setSmsApi(UcenterApiBean smsApi) {
        this.smsApi = smsApi;
    }

    public UcenterApiBean getSmsCodenApi() {
        return smsCodenApi;
    }

    public void setSmsCodenApi(UcenterApiBean smsCodenApi) {
        this.smsCodenApi = smsCodenApi;
    }

    public UcenterApiBean getSmsCheckApi() {
        return smsCheckApi;
    }

    public void setSmsCheckApi(UcenterApiBean smsCheckApi) {
        this.smsCheckApi = smsCheckApi;
    }

    public UcenterApiBean getGetUserApi() {
        return getUserApi;
    }

    public void setGetUserApi(UcenterApiBean getUserApi) {
        this.getUserApi = getUserApi;
    }

    public UcenterApiBean getLogoutApi() {
        return logoutApi;
    }

    public void setLogoutApi(UcenterApiBean logoutApi) {
        this.logoutApi = logoutApi;
    }

    public UcenterApiBean getIntegrationApi() {
        return integrationApi;
    }

    public void setIntegrationApi(UcenterApiBean integrationApi) {
        this.integrationApi = integrationApi;
    }

    public UcenterApiBean getOtherApi() {
        return otherApi;
    }

    public void setOtherApi(UcenterApiBean otherApi) {
        this.otherApi = otherApi;
    }

    public LinkBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(LinkBean homeBean) {
        this.homeBean = homeBean;
    }

    public LinkBean getHomeApi() {
        return homeApi;
    }

    public void setHomeApi(LinkBean homeApi) {
        this.homeApi = homeApi;
    }

    /**
     * Returns the held list reference, so edits by the caller change this configuration.
     */
    public List<LinkBean> getColorList() {
        return colorList;
    }

    public void setColorList(List<LinkBean> colorList) {
        this.colorList = colorList;
    }

    public LinkBean getImageHome() {
        return imageHome;
    }

    public void setImageHome(LinkBean imageHome) {
        this.imageHome = imageHome;
    }

    public List<LinkBean> getImageHomes() {
        return imageHomes;
    }

    public void setImageHomes(List<LinkBean> imageHomes) {
        this.imageHomes = imageHomes;
    }

    public List<LinkBean> getImageLinks() {
        return imageLinks;
    }

    public void setImageLinks(List<LinkBean> imageLinks) {
        this.imageLinks = imageLinks;
    }

    public LinkBean getImageApi() {
        return imageApi;
    }

    public void setImageApi(LinkBean imageApi) {
        this.imageApi = imageApi;
    }

    public List<LinkBean> getDtLinks() {
        return dtLinks;
    }

    public void setDtLinks(List<LinkBean> dtLinks) {
        this.dtLinks = dtLinks;
    }

    public LinkBean getQuanHome() {
        return quanHome;
    }

    public void setQuanHome(LinkBean quanHome) {
        this.quanHome = quanHome;
    }

    public LinkBean getQuanLink() {
        return quanLink;
    }

    public void setQuanLink(LinkBean quanLink) {
        this.quanLink = quanLink;
    }

    public LinkBean getGovHome() {
        return govHome;
    }

    public void setGovHome(LinkBean govHome) {
        this.govHome = govHome;
    }

    public LinkBean getGovLink() {
        return govLink;
    }

    public void setGovLink(LinkBean govLink) {
        this.govLink = govLink;
    }

    public DiscoverBean getDiscoverBean() {
        return discoverBean;
    }

    public void setDiscoverBean(DiscoverBean discoverBean) {
        this.discoverBean = discoverBean;
    }

    /**
     * Null until setZixunChannels runs; an empty list and a missing section stay distinct.
     */
    public List<ChannelBean> getZixunChannels() {
        return zixunChannels;
    }

    public void setZixunChannels(List<ChannelBean> zixunChannels) {
        this.zixunChannels = zixunChannels;
    }

    public List<ChannelBean> getWenzhengChannels() {
        return wenzhengChannels;
    }

    public void setWenzhengChannels(List<ChannelBean> wenzhengChannels) {
        this.wenzhengChannels = wenzhengChannels;
    }

    public List<ChannelBean> getImageChannels() {
        return imageChannels;
    }

    public void setImageChannels(List<ChannelBean> imageChannels) {
        this.imageChannels = imageChannels;
    }
}
