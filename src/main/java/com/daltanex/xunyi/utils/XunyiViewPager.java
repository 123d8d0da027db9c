/*
 * ViewPager that never intercepts touches near its top, leaving them to child views.
 */
package com.daltanex.xunyi.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XunyiViewPager extends ViewPager {

    public XunyiViewPager(Context context) {
        super(context);
    }

    public XunyiViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 触摸点位于顶部 200 像素内时不拦截，交给子 View 处理
        if (ev.getY() < 200)
            return false;
        // Below the top 200 pixels the stock ViewPager logic decides, so a touch at y=250 can
        // still start a page swipe.
        return super.onInterceptTouchEvent(ev);
    }
}
