/*
 * Inherits all behaviour from ShareSDK's WechatHandlerActivity, which handles WeChat callback
 * intents.
 */
package com.oblarel.wed.activity;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
