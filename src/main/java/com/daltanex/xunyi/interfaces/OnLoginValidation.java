/*
 * Callback interface whose one method returns whether the login check passes.
 */
package com.daltanex.xunyi.interfaces;

public interface OnLoginValidation {
    boolean onLoginCheck();
}
