// Stand-in for the Umeng push SDK (not served by any registry): a delivered push message.
package com.umeng.message.entity;

public class UMessage {
    /** The message's custom field, as the sender filled it in. */
    public String custom;
}
