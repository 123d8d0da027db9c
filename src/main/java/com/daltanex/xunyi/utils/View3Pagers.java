/*
 * Banner carousel that builds its pages from a caller-owned list of View3PagerData. addBanner
 * appends a banner with no bitmap at once, so pages keep call order, and then starts the image
 * load. Each finished load stores the bitmap and calls setData, which installs a new adapter over
 * the whole list. Until then a page shows no image.
 */
package com.daltanex.xunyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The banner carousel: one page per View3PagerData, showing its bitmap.
 */
public class View3Pagers extends ViewPager {

    public View3Pagers(Context context) {
        super(context);
    }

    public View3Pagers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a banner to data and loads its image in the background; the carousel is rebuilt from
     * data as the image arrives.
     */
    public void addBanner(final ArrayList<View3PagerData> data, String url, String type, String target) {
        final View3PagerData banner = new View3PagerData(null, type, target);
        data.add(banner);
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                banner.setBitmap(loadedImage);
                // A load that fails never reaches here, so that banner keeps a null bitmap and
                // triggers no rebuild.
                setData(data);
            }
        });
    }

    public void setData(final ArrayList<View3PagerData> data) {
        // The adapter reads data live, so the count and bitmaps reflect the list at the time each
        // page is made.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a fresh ImageView, added to the container and returned as its own
                // key, which isViewFromObject compares by identity and destroyItem removes.
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageBitmap(data.get(position).getBitmap());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
