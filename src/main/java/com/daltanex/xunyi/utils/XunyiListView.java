package com.daltanex.xunyi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The news feed's list; it sits in a ScrollView, and Utils.setListViewHeightBasedOnChildren gives
 * it the height of its rows.
 */
public class XunyiListView extends ListView {

    /**
     * Adds nothing to ListView. The height comes from Utils.setListViewHeightBasedOnChildren.
     */
    public XunyiListView(Context context) {
        super(context);
    }

    public XunyiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
