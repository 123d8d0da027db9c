/*
 * Activity declaring a single WeiboAuth field and no behavior of its own.
 */
package com.daltanex.xunyi.weibo;

import android.app.Activity;

import com.sina.weibo.sdk.auth.WeiboAuth;

public class WeiboLoginActivity extends Activity {

    private WeiboAuth mWeiboAuth;
}
