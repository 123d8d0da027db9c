/*
 * Writes the Weibo token's uid, token string and expiry time to the com_weibo_sdk_android
 * preferences.
 */
package com.daltanex.xunyi.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token (uid, token and expiry time) in SharedPreferences.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND).edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        // The value stored is getExpiresTime's, kept as a long under the key expires_in.
        editor.putLong("expires_in", token.getExpiresTime());
        // commit writes synchronously, so the values are on disk when the method returns.
        editor.commit();
    }
}
