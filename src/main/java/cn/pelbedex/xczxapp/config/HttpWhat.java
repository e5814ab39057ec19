package cn.pelbedex.xczxapp.config;

/**
 * Http数据交换的类型
 */

public interface HttpWhat {

    /****************
     * 配置管理
     ********************/
    int WHAT_CONFIG = 1;

    /****************
     * 下载管理
     ********************/
    int WHAT_DOWNLOAD = 2;


    /****************
     * 上传管理
     ********************/
    int WHAT_UPLOAD = 3;

    /****************
     * 网络管理
     ********************/
    int WHAT_HTTP = 4;

    /**************
     * 定位管理
     ********************/
    int WHAT_LOCATION = 5;

    /**************
     * 登陆管理
     ********************/
    int WHAT_LOGIN = 6;

    /**************
     * 登出管理
     ********************/
    int WHAT_LOGOUT = 7;

    /**************
     * 图库创建
     ********************/
    int WHAT_IMAGE_CREATE_ALBUM = 8;

    /**
     * 图库上传
     */
    int WHAT_IMAGE_UPLOAD = 9;

    /**
     * 图库相册信息
     */
    int WHAT_IMAGE_ALBUMINFO = 17;

    /**
     * 图库相册列表
     */
    int WHAT_IMAGE_GET_ALBUM = 18;

    /**
     * 图库相册图片上传
     */
    int WHAT_IMAGE_UPLOAD_ALBUM = 19;

    /**
     * 图库相册选择封面
     */
    int WHAT_IMAGE_SELECT_COVER = 20;


    /**
     * 获取图库图册封面
     */
    int WHAT_IMAGE_GET_COVER = 21;

    /**
     * 图库删除图片
     */
    int WHAT_IMAGE_DEL_PIC = 22;

    /**
     * 图库头像上传
     */
    int WHAT_IMAGE_UPLOAD_AVATAR = 23;

    /**
     * 图库删除图册
     */
    int WHAT_IMAGE_DEL_ALBUM= 24;


    /**************
     * 新闻栏目
     ********************/
    int WHAT_NEWS_CHANNEL = 25;

    /**
     * 首页左侧菜单
     */
    int WHAT_MAIN_LEFT_MENU = 50;

    /**
     * 首页积分
     */
    int WHAT_INTEGRAL = 51;

    /**
     * 内部数据
     */
    int WHAT_INNERMENUS = 52;

    /**
     * 公共定位
     */
    int COMMON_LOCATION = 53;

    /**
     * 公共信息提交
     */
    int COMMON_SUBMIT_INFO = 54;
    /**
     * 公共附件上传
     */
    int COMMON_UPLOAD_FILE = 55;

    /**
     * 公共编辑附件
     */
    int COMMON_EDIT_FUJIAN = 56;

    /**
     * 公共编辑已发布的信息
     */
    int COMMON_EDIT_PUBLISHED_INFO = 57;

    /**
     * 公共编辑附件上传
     */
    int COMMON_EDIT_UPLOAD_FILE = 64;

    /**
     * 公共编辑附件提交
     */
    int COMMON_EDIT_SUBMIT_INFO = 65;

    /**
     * 公共音频文件上传
     */
    int COMMON_AUDIO_UPLOAD_FILE = 66;

    /**
     * 公共配置文件
     */
    int APPLICATION_CONFIG = 67;

    /**
     * 公共获取音频详细数据
     */
    int COMMON_AUDIO_EDIT_FUJIAN = 68;

    /**
     * 公共音频编辑已发布数据
     */
    int COMMON_AUDIO_EDIT_PUBLISHED_INFO = 69;

    /**
     * 公共音频编辑音频文件
     */
    int COMMON_AUDIO_EDIT_UPLOAD_FILE = 70;

    /**
     * 公共音频编辑音频数据提交
     */
    int COMMON_AUDIO_EDIT_SUBMIT_INFO= 71;

    /**
     * 公共音频编辑图片文件
     */
    int COMMON_AUDIO_EDIT_UPLOAD_THUMB_FILE= 72;

    /**
     * 下载图片
     */
    int DOWN_ICON= 73;

    /**************
     * 发表新闻
     ********************/
    int WHAT_NEWS_UPLOAD_IMAGE = 32;
    /**
     * 获取图片信息
     */
    int WHAT_NEWS_UPLOAD_INFO = 33;

    /**
     * 获取用户信息
     */
    int WHAT_GET_USER_INFO = 34;

    /**
     * 获取自定义标签
     */
    int WHAT_GET_IMAGE_CUSTOM_TAG = 35;

    /**
     * 获取新闻视频
     */
    int WHAT_NEWS_UPLOAD_VIDEO = 36;

    /**
     * 发表新闻上传视频地址
     */
    int WHAT_NEWS_PUBLISHED_INFO = 37;

    /**
     * 获取新闻图片附件
     */
    int WHAT_NEWS_GET_IMAGE_FUJIAN = 38;

    /**
     * 获取新闻视频附件
     */
    int WHAT_NEWS_GET_VIDEO_FUJIAN = 39;

    /**
     * 新闻图片编辑修改
     */
    int WHAT_NEWS_MODIFY_INFO = 40;

    /**************
     * 发表问政
     ********************/
    int WHAT_WZ_UPLOAD_FILE = 41;

    /**
     * 发表问政上传地址及剩余次数
     */
    int WHAT_WZ_SUBMIT_INFO = 48;

    /**
     * 发表问政上传详情
     */
    int WHAT_WZ_PUBLISHED_INFO = 49;

    /***************
     * 发布公共广场
     *******************/
    /**
     * 公共广场提交数据
     */
    int CIRCLE_SUBMIT_INFO = 83;

    /**
     * 公共广场上传文件
     */
    int CIRCLE_UPLOAD_FILE = 82;

    /**
     * 公共广场类型
     */
    int CIRCLE_TYPE = 85;

    /**
     * 公共广场编辑详情
     */
    int CIRCLE_DETAIL = 84;

    /**************
     * 发表视频
     ********************/
    int COMMON_UPLOAD_VIDEO_FILE = 80;
    //视频编辑
    int COMMON_EDIT_VIDEO_FILE = 81;


}
