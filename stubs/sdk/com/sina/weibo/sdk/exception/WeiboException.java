// Stand-in for the Weibo sign-in SDK (not served by any registry): an authorization failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
