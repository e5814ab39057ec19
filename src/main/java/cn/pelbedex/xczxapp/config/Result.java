/*
 * Holds shared constant values: toolbar positions, permission codes, action strings,
 * screen-to-screen codes in the 30000s, pick codes in the 20000s and 40000s, media type numbers,
 * clean and upload states, and image-picking codes. The interface declares no methods, so its
 * members exist only as values.
 */
package cn.pelbedex.xczxapp.config;

/**
 * Fields in an interface are implicitly public, static and final, so the ones written with those
 * modifiers behave the same as the rest.
 */
public interface Result {

    /**
     * 工具栏位置
     */
    int TOOL_BAR_LEFT = 1;
    int TOOL_BAR_RIGHT = 2;
    int TOOL_BAR_CENTER = 3;

    /**
     * 权限处理
     */
    int PERMISSION_LOCATION = 5;
    /**
     * The permission codes run from 4 to 8, with PERMISSION_STORAGE at 4 even though it is
     * declared after 5 and 6.
     */
    int PERMISSION_RECORDER = 6;
    int PERMISSION_STORAGE = 4;

    int PERMISSION_IMEI = 7;
    int PERMISSION_AUDIO_RECODER = 8;
    /**
     * 返回首页
     */
    String ACTION_FRAGMENT_TO_HOME = "cn.pelbedex.xczxapp.TO.HOME";
    /**
     * 是否显示对话
     */
    String ACTION_SHOW_DIALOG = "cn.pelbedex.xczxapp.SHOW.DIALOG";
    /**
     * 左侧菜单显示问题点击到主界面
     */
    String ACTION_MAIN_TO_CLOSE_DRAWER = "cn.pelbedex.xczxapp.CLOSE.DRAWER";

    /**
     * LOGIN TO REGISTER
     */
    int LOGIN_TO_REGISTER = 30002;

    /**
     * 注册登陆成功
     */
    int MAIN_TO_LOGIN = 30001;

    /**
     * 修改成功
     */
    int CENTER_TO_MODIFY = 30008;

    /**
     * 跳转到个人中心修改密码
     */
    int CENTER_TO_MODIFY_PWD = 30009;

    /**
     * 跳转登录
     */
    int CENTER_TO_RE_LOGIN = 30010;

    /**
     * 跳转个人中心绑定账号
     */
    int CENTER_TO_BIND_ACCOUNT = 30011;

    /**
     * 跳转到个人中心
     */
    int MAIN_TO_CENTER = 30003;

    /**
     * 图册详情编辑
     */
    int IMAGE_DETAIL_TO_EDIT = 30004;

    /**
     * 图册编辑修改封面
     */
    int IMAGE_DETAIL_TO_COVER = 30005;

    /**
     * 图册删除
     */
    int IMAGE_DETAIL_TO_DELETE = 30006;

    /**
     * 图册修改
     */
    int IMAGE_MY_TO_MODIFY = 30007;
    /**
     * 我的发布新闻修改
     */
    int MY_PUBLISHED_TO_NEWS_MODIFY = 30011;

    /**
     * 我的发布问政修改
     */
    int MY_PUBLISHED_TO_WZ_MODIFY = 30012;

    /**
     * 跳转发表页面
     */
    int FOUND_TO_CHANNEL = 30013;

    /**
     * 网页之间的跳转
     */

    int WEBPAGE_TO_WEBPAGE = 30013;

    /**
     * 跳转登录
     */
    int WEBPAGE_TO_LOGIN = 30014;

    /**
     * H5页面到网页
     */
    int TO_WEBPAGE = 30012;

    /**
     * 内存单位
     */
    long MB2B = 1024 * 1024;

    /**
     * The leading dot makes this a class name relative to the app package, as Android manifests
     * allow, whereas LOCAL_ACTIVITY_PATH spells out the fully qualified name.
     */
    String NEW_ACTIVITY_PATH = ".WelcomeAliasActivity";

    String LOCAL_ACTIVITY_PATH = "cn.pelbedex.xczxapp.activity.welcome.WelcomeActivity";

    int MAX_WIDTH = 900;

    /**
     * Starts the 20001 to 20003 block; the audio counterparts TO_RECORDER_AUDIO and
     * TO_CHOOSE_AUDIO sit at 40000 and 40001.
     */
    int TO_RECORDER = 20001;
    /**
     * 选择文档
     */
    int TO_CHOOSE_FILE = 20002;

    int TO_CHOOSE_COVER = 20003;

    /**
     * 文章图片
     */
    public static final int IMAGE = 12;
    /**
     * 音频
     */
    public static final int AUDIO = 18;
    /**
     * 视频
     */
    public static final int VIDEO = 16;
    /**
     * 文本
     */
    public static final int TEXT = 20;

    int IMAGE_ITEM_ADD = -1;

    int CLEAN_SUCCESS = 1;
    int CLEAN_FAIL = -1;

    /**
     * The six upload states take the consecutive values 5001 to 5006.
     */
    int UPLOAD_MAX = 5001;
    int UPLOAD_WARNING = 5002;
    int UPLOAD_NORMAL = 5003;
    int UPLOAD_OK = 5004;
    int UPLOAD_CANCEL = 5005;
    int UPLOAD_COMPRESS_WARNING = 5006;

    int TO_RECORDER_AUDIO = 40000;

    /**
     * 录音文件选择
     */
    int TO_CHOOSE_AUDIO=40001;

    /**
     * 图片选择相关
     */
    public static final int REQUEST_CODE_SELECT = 100;

    public static final int REQUEST_CODE_PREVIEW = 101;

    public static final int REQUEST_CODE_CAMERA = 102;

    /*刷新社区列表*/
    public static final int REFRESH_CIRCLE=50001;
}
