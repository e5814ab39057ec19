package cn.pelbedex.xczxapp;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博客户端分享回调
 */

public class WBShareActivity extends WBShareCallBackActivity {
}
