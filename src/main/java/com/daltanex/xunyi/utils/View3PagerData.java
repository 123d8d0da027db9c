/*
 * Bundles a bitmap with a type string and a target string for one pager page; all three are null
 * after the no-arg constructor and can be replaced later through setters.
 */
package com.daltanex.xunyi.utils;

import android.graphics.Bitmap;

public class View3PagerData {

    /**
     * Kept by reference; the caller's bitmap is not copied.
     */
    private Bitmap mBitmap = null;

    private String mType = null;
    private String mTarget = null;

    public View3PagerData() {

    }

    public View3PagerData(Bitmap bitmap,String type,String target) {
        mBitmap = bitmap;
        mType = type;
        mTarget = target;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getType() {
        return this.mType;
    }

    public void setTarget(String url) {
        mTarget = url;
    }

    public String getTarget() {
        return this.mTarget;
    }
}
