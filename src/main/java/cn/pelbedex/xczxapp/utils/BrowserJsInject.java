/*
 * Builds a javascript: URL that hooks a click listener onto a page's full-screen control, chosen
 * by substring matches on the page URL.
 */
package cn.pelbedex.xczxapp.utils;

public class BrowserJsInject {
    //浏览器全屏播放
    public static String fullScreenByJs(String url) {
        String result;
        // Unmatched URLs yield a bare "javascript:" that runs nothing; a match attaches to the
        // first element of that class and calls local_obj.playing().
        if (referParser(url) != null) {
            result = "javascript:document.getElementsByClassName(" + "'" + referParser(url) + "'" + ")" + "[0]" + ".addEventListener(" + "'click'" + ",function(){local_obj.playing();return false;});";
        } else {
            result = "javascript:";
        }
        return result;
    }

    public static String referParser(String url) {
        String refer = null;
        // The checks run in this order and the first hit wins; a null url throws
        // NullPointerException.
        if (url.contains("letv")) {
            refer = "hv_ico_screen";
        } else if (url.contains("youku")) {
            refer = "x-zoomin";
        } else if (url.contains("bilibili")) {
            refer = "icon-widescreen";
        }
        else if (url.contains("qq")) {
            refer = "tvp_fullscreen_button";
        }
        return refer;
    }
}
