/*
 * Gathers the app's configuration into one mutable holder: tabs, home grid lists, menus, adverts,
 * update, gray, icon and other settings, the scroll list and more. Unlike the entities beside it,
 * it has no Gson annotations and is not Parcelable, so it cannot go into a parcel as it stands.
 * Each getter returns the stored reference itself, so a caller that changes a returned list also
 * changes the holder's list.
 */
package cn.pelbedex.xczxapp.entity;

import java.util.ArrayList;
import java.util.List;

public class ConfigureEntity {

    /**
     * Stays null until setCacheVer runs, because nothing here gives it a default.
     */
    private String cacheVer;
    /**
     * Starts at 0 and keeps that value until setCommentEnable stores another; it is a plain int
     * flag, not a boolean.
     */
    private int commentEnable = 0;

    private List<HomeTabEntity> tabList;
    private HomeConfig homeConfig;
    private SearchEntity searchEntity;
    private List<GridItemEntity> homeDefaultList;
    private List<GridItemEntity> homeHotList;
    /**
     * homeMenuList and audioVisualList are declared as ArrayList, so their setters reject other
     * List implementations at compile time.
     */
    private ArrayList<MenuEntity> homeMenuList;
    private ArrayList<MenuEntity> audioVisualList;
    private MenuEntity liveEntity;
    private MenuEntity imageEntity;
    private MenuEntity animationEntity;
    private AdvEntity advEntity;
    private TopAdvEntity topAdvEntity;
    private List<MyEntity> myMenuList;
    private UpdateEntity updateEntity;
    private GrayEntity grayEntity;
    private IconEntity iconEntity;
    private OtherEntity otherEntity;
    /**
     * Every object and list field starts null, so readers must expect null until the matching
     * setter has run.
     */
    private List<HotSearch> scrollList;
    private XYunEntity xYunEntity;

    /**
     * Accessor names follow the field name as it is spelled, so this getter continues with a
     * lowercase x.
     */
    public XYunEntity getxYunEntity() {
        return xYunEntity;
    }

    public void setxYunEntity(XYunEntity xYunEntity) {
        this.xYunEntity = xYunEntity;
    }

    public List<HotSearch> getScrollList() {
        return scrollList;
    }

    public void setScrollList(List<HotSearch> scrollList) {
        this.scrollList = scrollList;
    }

    public IconEntity getIconEntity() {
        return iconEntity;
    }

    public void setIconEntity(IconEntity iconEntity) {
        this.iconEntity = iconEntity;
    }

    public OtherEntity getOtherEntity() {
        return otherEntity;
    }

    public void setOtherEntity(OtherEntity otherEntity) {
        this.otherEntity = otherEntity;
    }

    public GrayEntity getGrayEntity() {
        return grayEntity;
    }

    public void setGrayEntity(GrayEntity grayEntity) {
        this.grayEntity = grayEntity;
    }

    public UpdateEntity getUpdateEntity() {
        return updateEntity;
    }

    public void setUpdateEntity(UpdateEntity updateEntity) {
        this.updateEntity = updateEntity;
    }

    public String getCacheVer() {
        return cacheVer;
    }

    public void setCacheVer(String cacheVer) {
        this.cacheVer = cacheVer;
    }

    public List<HomeTabEntity> getTabList() {
        return tabList;
    }

    public void setTabList(List<HomeTabEntity> tabList) {
        this.tabList = tabList;
    }

    public HomeConfig getHomeConfig() {
        return homeConfig;
    }

    public void setHomeConfig(HomeConfig homeConfig) {
        this.homeConfig = homeConfig;
    }

    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    public List<GridItemEntity> getHomeDefaultList() {
        return homeDefaultList;
    }

    public void setHomeDefaultList(List<GridItemEntity> homeDefaultList) {
        this.homeDefaultList = homeDefaultList;
    }

    public List<GridItemEntity> getHomeHotList() {
        return homeHotList;
    }

    public void setHomeHotList(List<GridItemEntity> homeHotList) {
        this.homeHotList = homeHotList;
    }

    /**
     * Returns the live list rather than a copy, so edits through the result reach this holder.
     */
    public ArrayList<MenuEntity> getHomeMenuList() {
        return homeMenuList;
    }

    public void setHomeMenuList(ArrayList<MenuEntity> homeMenuList) {
        this.homeMenuList = homeMenuList;
    }

    public MenuEntity getLiveEntity() {
        return liveEntity;
    }

    public void setLiveEntity(MenuEntity liveEntity) {
        this.liveEntity = liveEntity;
    }

    public MenuEntity getImageEntity() {
        return imageEntity;
    }

    public void setImageEntity(MenuEntity imageEntity) {
        this.imageEntity = imageEntity;
    }

    public MenuEntity getAnimationEntity() {
        return animationEntity;
    }

    public void setAnimationEntity(MenuEntity animationEntity) {
        this.animationEntity = animationEntity;
    }

    public ArrayList<MenuEntity> getAudioVisualList() {
        return audioVisualList;
    }

    public void setAudioVisualList(ArrayList<MenuEntity> audioVisualList) {
        this.audioVisualList = audioVisualList;
    }

    public AdvEntity getAdvEntity() {
        return advEntity;
    }

    public void setAdvEntity(AdvEntity advEntity) {
        this.advEntity = advEntity;
    }

    public TopAdvEntity getTopAdvEntity() {
        return topAdvEntity;
    }

    public void setTopAdvEntity(TopAdvEntity topAdvEntity) {
        this.topAdvEntity = topAdvEntity;
    }

    public List<MyEntity> getMyMenuList() {
        return myMenuList;
    }

    public void setMyMenuList(List<MyEntity> myMenuList) {
        this.myMenuList = myMenuList;
    }

    /**
     * Returns 0 unless a setter has stored another value.
     */
    public int getCommentEnable() {
        return commentEnable;
    }

    public void setCommentEnable(int commentEnable) {
        this.commentEnable = commentEnable;
    }

}
