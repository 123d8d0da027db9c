// Stand-in for the QQ sign-in SDK (not served by any registry). There is no QQ client here: a login
// completes with the account that the system property qq.account names (a QQ openid of the
// stand-in backend) and is cancelled when none is set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Returns 0: the login goes on, and its result reaches the listener on the main thread. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openid = System.getProperty("qq.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openid == null || openid.isEmpty()) {
                    listener.onCancel();
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("openid", openid);
                    // The token is built locally from app id, openid and time; the real SDK gets
                    // it from QQ.
                    response.put("access_token", appId + "." + openid + "." + System.nanoTime());
                    response.put("expires_in", "7776000");
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
        return 0;
    }
}
