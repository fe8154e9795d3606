/*
 * Empty subclass that takes all its behavior from WXCallbackActivity.
 */
package com.torvenex.house2014.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
