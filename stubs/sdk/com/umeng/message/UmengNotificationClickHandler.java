// Stand-in for the Umeng push SDK (not served by any registry): what the app does when a
// notification is opened.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /** Called for an opened notification whose action is the app's own. */
    public void handleMessage(Context context, UMessage msg) {
        // Every message takes this path here.
        dealWithCustomAction(context, msg);
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
