// Stand-in for the QQ sign-in SDK (not served by any registry): the listener of a login.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
