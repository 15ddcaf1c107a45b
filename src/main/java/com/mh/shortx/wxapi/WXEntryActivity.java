package com.mh.shortx.wxapi;

import cn.quavatro.social.platform.WXBaseEntryActivity;

/**
 * The activity WeChat calls back after a login, share or pay: WeChat finds it by this name in the app's package.
 */
public class WXEntryActivity extends WXBaseEntryActivity {
}
