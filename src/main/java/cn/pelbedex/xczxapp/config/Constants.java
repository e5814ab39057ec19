/*
 * Collects the web page addresses the app loads, as string constants. Many of them end in a query
 * parameter with no value, such as "sign=", "userId=", "key=" or "tags=". Callers append the value
 * to the constant to build the full address. Entries without a trailing "=" are complete as given.
 * Constants on the same host repeat its prefix, so a host change means editing each entry.
 */
package cn.pelbedex.xczxapp.config;

/**
 * Every field except FOUND_URL is final. FOUND_URL is a mutable static, so any code can reassign
 * it, and later reads see the new value for the rest of the process. The final String fields are
 * compile-time constants, which Java inlines into the classes that use them, so changing one needs
 * those classes recompiled as well.
 */
public class Constants {
    /**
     * 注册地址
     */
    public static final String URL_REGISTER = "http://u.portal.example/xctt/register.php";

    /**
     * 社区注册验证码
     */
    public static final String SERVER = "http://u.portal.example/mobiletest/reg.html";

    /**
     * 讯飞语音识别的APPID
     */
    public static final String IFLYTEK_APPID = "YOUR_IFLYTEK_APPID";

    /***
     * 搜索URL
     */
    public static final String URL_SEARCH = "http://app.portal.example/html/shouye/110029/search.html";

    /**
     * 发表URL
     */
    public static final String MY_FABIAO_URL = "http://app.portal.example/html/shouye/110029/myDoc.html?sign=";

    /**
     * 我的社区
     */
    public static final String MY_CIRCLE = "https://q.portal.example/index.php?d=profile&sign=";

    /**
     * 我的点赞
     */
    public static final String MY_ZAN_URL = "http://app.portal.example/html/shouye/110029/myzan.html?sign=";

    /**
     * 我的评论
     */
    public static final String MY_PINGLUN_URL = "http://app.portal.example/html/shouye/110029/MyComment.html?sign=";

    /***
     * 我邀请的好友
     */
    public static final String MY_INVITED = "http://u.portal.example/xctt/myInvited.php?userId=";

    /***
     * 新首页
     */
    public static final String URL_HOME = "http://app.portal.example//html/shouye/110029/index.html";

    /***
     * 问政首页
     */
    public static final String URL_WZ = "http://app.portal.example/html/wenzheng/110032/index.html";

    /***
     * 图库首页
     */
    public static final String URL_IMAGE_HOME = "http://www.gallery.example//xctt/index.php?userId=";

    /**
     * 修改用户信息
     */
    public static final String MODIFY_USER_URL = "http://u.portal.example/xctt/modify.php?sign=";

    /**
     * 忘记密码的地址
     */
    public static final String FORGOT_PWD_URL = "http://u.portal.example/xctt/modifyPsw.php?action=wj&sign=";

    /**
     * 修改密码的地址
     */
    public static final String MODIFY_PWD_URL = "http://u.portal.example/xctt/modifyPsw.php?action=xg&sign=";

    /**
     * 绑定账号的地址
     */
    public static final String BIND_ACCOUNT_URL = "http://u.portal.example/xctt/bindAccount.php?sign=";

    /**
     * 第三方登录
     */
    public static final String THIRD_PARTY_LOGIN_URL = "http://u.portal.example/OcApi/login.php?action=synUnionLogin&key=";

    /**
     * 问政排名
     */
    public static final String RANKING_URL = "http://app.portal.example/html/wenzheng/110032/rank.html";

    /**
     * 发现点击更多
     */
    public static String FOUND_URL = "http://app.portal.example/default.php?mod=tag&tags=";

    /**
     * 测试页面
     */
    public static final String TEST = "http://app.portal.example/test/testTop.html";

    /**
     * 视频页面Url
     */
    public static final String VIDEO_TEST = "http://m.tv.sohu.com/v3784345.shtml?aid=9343517&channeled=1210020001&columnid=57";

    /**
     * 社区域名
     */
    public static final String QUAN = "https://q.portal.example/";


}
