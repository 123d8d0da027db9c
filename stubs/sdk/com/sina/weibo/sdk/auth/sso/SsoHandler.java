// Stand-in for the Weibo sign-in SDK (not served by any registry). There is no Weibo client here:
// authorizing completes with the account that the system property weibo.account names (a Weibo
// uid of the stand-in backend) and is cancelled when none is set.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final WeiboAuth weiboAuth;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.weiboAuth = weiboAuth;
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid = System.getProperty("weibo.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null || uid.isEmpty()) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                // The token is made locally and lasts 86400 s (a day); the real SDK gets both from
                // Weibo.
                values.putString("access_token", weiboAuth.getAppKey() + "." + uid + "." + System.nanoTime());
                values.putString("expires_in", "86400");
                listener.onComplete(values);
            }
        });
    }

    /** The result arrives through the listener, not through an activity result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
