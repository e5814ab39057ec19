package cn.pelbedex.sharelibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231107;
        public static final int umeng_socialize_btn_bg = 2131231108;
        public static final int umeng_socialize_copy = 2131231109;
        public static final int umeng_socialize_copyurl = 2131231110;
        public static final int umeng_socialize_delete = 2131231111;
        public static final int umeng_socialize_edit_bg = 2131231112;
        public static final int umeng_socialize_fav = 2131231113;
        public static final int umeng_socialize_menu_default = 2131231114;
        public static final int umeng_socialize_more = 2131231115;
        public static final int umeng_socialize_qq = 2131231116;
        public static final int umeng_socialize_qzone = 2131231117;
        public static final int umeng_socialize_refresh = 2131231118;
        public static final int umeng_socialize_share_music = 2131231119;
        public static final int umeng_socialize_share_video = 2131231120;
        public static final int umeng_socialize_share_web = 2131231121;
        public static final int umeng_socialize_shot = 2131231122;
        public static final int umeng_socialize_wechat = 2131231123;
        public static final int umeng_socialize_wxapp = 2131231124;
        public static final int umeng_socialize_wxcircle = 2131231125;
    }

    public static final class id {
        public static final int progress_bar_parent = 2131297064;
        public static final int root = 2131297098;
        public static final int socialize_image_view = 2131297168;
        public static final int socialize_text_view = 2131297169;
        public static final int umeng_back = 2131297359;
        public static final int umeng_del = 2131297360;
        public static final int umeng_image_edge = 2131297361;
        public static final int umeng_share_btn = 2131297362;
        public static final int umeng_share_icon = 2131297363;
        public static final int umeng_socialize_follow = 2131297364;
        public static final int umeng_socialize_follow_check = 2131297365;
        public static final int umeng_socialize_share_bottom_area = 2131297366;
        public static final int umeng_socialize_share_edittext = 2131297367;
        public static final int umeng_socialize_share_titlebar = 2131297368;
        public static final int umeng_socialize_share_word_num = 2131297369;
        public static final int umeng_socialize_titlebar = 2131297370;
        public static final int umeng_title = 2131297371;
        public static final int umeng_web_title = 2131297372;
        public static final int webView = 2131297413;
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493101;
        public static final int umeng_socialize_oauth_dialog = 2131493135;
        public static final int umeng_socialize_share = 2131493136;
    }

    public static final class string {
        public static final int app_name = 2131886145;
        public static final int umeng_socialize_sharetodouban = 2131886362;
        public static final int umeng_socialize_sharetolinkin = 2131886363;
        public static final int umeng_socialize_sharetorenren = 2131886364;
        public static final int umeng_socialize_sharetosina = 2131886365;
        public static final int umeng_socialize_sharetotencent = 2131886366;
        public static final int umeng_socialize_sharetotwitter = 2131886367;
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131952099;
        public static final int umeng_socialize_popup_dialog = 2131952350;
    }
}
