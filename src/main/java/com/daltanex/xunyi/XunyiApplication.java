/*
 * Holds app-wide state for the process: the single application instance, the current user, the
 * login and check-in preferences, and one lazily created Volley queue that adapters and screens
 * reach through getInstance. onCreate sets up the image loader and the handling of
 * push-notification taps, then requests the banner list, whose reply is written to preferences.
 * Daily check-in counts live in check_pref, keyed by the current date string. getCheckLeft reads
 * them, setCheckLeft decrements them, and getCheckLeftFromServer overwrites today's entry from the
 * server reply. Network replies arrive later through Volley listeners, so the preference writes
 * they make happen after the calling method has returned.
 */
package com.daltanex.xunyi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.daltanex.xunyi.db.DBHelper;
import com.daltanex.xunyi.models.User;
import com.daltanex.xunyi.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunyiApplication extends Application {

	public static final String APP_SECRET = "YOUR_APP_SECRET";

	public static final String VOLLEY_TAG = "VolleyRquest";
	private static final String SHAREDPREFERENCES_CHECKIN = "checkin_pref";

	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	private static final String SHAREDPREFERENCES_BANNER = "banner_pref";

	/**
	 * Last count read or received for today; getCheckLeft, setCheckLeft and the server reply all
	 * overwrite it, so it is only as fresh as the latest of those calls.
	 */
	public int checkLeft;
	public SharedPreferences check_pref;
	private DBHelper dbHelper;
	public boolean isLoggedin;
	private List<User> users;
	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static XunyiApplication sInstance;

	public RequestQueue queue;

	/**
	 * Static, so every caller shares one value; getCurrentUser replaces a null value with an empty
	 * User.
	 */
	public static User currentUser = new User();
	public SharedPreferences login_pref;

	/**
	 * 获取实例
	 * */
	public static synchronized XunyiApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		check_pref = getSharedPreferences(SHAREDPREFERENCES_CHECKIN,
				Context.MODE_PRIVATE);

		login_pref = getSharedPreferences(SHAREDPREFERENCES_LOGIN,
				Context.MODE_PRIVATE);

		// Published after both preference files are opened, so code that reaches the instance
		// through getInstance finds check_pref and login_pref already set.
		sInstance = this;

		// UniversalImageLoader初始化

		String cacheDirPath = "Xunyi";

		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				cacheDirPath);

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300))
				.build();

		// Images load on three worker threads below normal priority, in the order they were
		// requested. They use a 2 MB LRU memory cache and a disk cache in the Xunyi cache
		// directory, with files named by hash code. By default each image is also cached on disk
		// and fades in over 300 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(1000, 1000)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(200)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);

		// 点击推送通知时打开对应的新闻详情
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// custom must hold a decimal news id; Integer.parseInt throws on anything else,
				// including null.
				String custom = msg.custom;
		        Intent intent = new Intent(XunyiApplication.this, JuyouliaoDetailActivity.class);
		        Bundle data = new Bundle();
		         data.putInt("news_id", Integer.parseInt(custom));
		         intent.putExtras(data);
		        // Required because the activity is started from the Application context, which has
		        // no task of its own.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        XunyiApplication.this.startActivity(intent);
			}
		};
		PushAgent.getInstance(this).setNotificationClickHandler(notificationClickHandler);

		// The call returns at once; the reply is stored in banner_pref whenever it arrives, after
		// onCreate has returned.
		getBannersFromServer();
	}

	/** 获取当前用户 */
	public User getCurrentUser() {
		// Covers a null passed to setCurrentUser, so callers always get a User object.
		if (currentUser == null) {
			currentUser = new User();
		}
		return currentUser;
	}

	/** 设置当前用户 */
	public void setCurrentUser(User currentUser) {
		XunyiApplication.currentUser = currentUser;
	}

	public boolean isLoggedin() {
		return isLoggedin;
	}

	public void setLoggedin(boolean isLoggedin) {
		this.isLoggedin = isLoggedin;
	}

	public RequestQueue getRequestQueue() {
		if (queue == null) {
			// Created on first use with the application context, so the queue holds on to no
			// activity.
			queue = Volley.newRequestQueue(getApplicationContext());
		}
		return queue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {

		// A null or empty tag falls back to VOLLEY_TAG, the same tag the one-argument overload
		// uses, so cancelPendingRequests(VOLLEY_TAG) cancels both kinds.
		req.setTag(TextUtils.isEmpty(tag) ? VOLLEY_TAG : tag);

		VolleyLog.d("添加请求: %s", req.getUrl());

		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(VOLLEY_TAG);

		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// If no request was ever queued, the queue does not exist yet and there is nothing to
		// cancel.
		if (queue != null) {
			queue.cancelAll(tag);
		}
	}

	/**
	 * 当天是否还有剩余签到次数
	 */
	public boolean isCheckable() {
		// Reloads checkLeft for today before testing it, so a count changed in preferences is
		// seen.
		getCheckLeft();
		if (checkLeft > 0)
			return true;
		else
			return false;
	}

	/**
	 * 获取剩余签到次数
	 */
	public int getCheckLeft() {

		String date = Utils.getCurrentDateString();
		// The key is today's date string, so each day starts fresh: with no entry yet for today,
		// the default 3 applies.
		this.checkLeft = check_pref.getInt(date, 3);
		return checkLeft;
	}

	public int getCheckLeftFromServer() {

		int user_id = login_pref.getInt("current_user_uid", 0);

		String url = "http://appapi.checkin-service.example/user/checkinleft";

		Map<String, String> params = new HashMap<String, String>();

		params.put("user_id", user_id + "");
		params.put("client", "android");
		params.put("auth_timestamp", System.currentTimeMillis() + "");

		String result = Utils.api(params, url);

		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, result, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.v("签到剩余次数", response.toString());
						try {
							String status = response.getString("status");
							if (status.equals("ok")) {
								// On an ok reply this overwrites today's entry, so later
								// getCheckLeft calls return the server's count. On any other
								// status, a JSON error or a network error, the stored count stays
								// as it was.
								checkLeft = Integer.parseInt(response
										.getString("data"));
								String date = Utils.getCurrentDateString();
								SharedPreferences.Editor editor = check_pref.edit();
								editor.putInt(date, checkLeft);
								editor.commit();
							}

						} catch (JSONException e) {
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		this.addToRequestQueue(jor);

		// Returns the value checkLeft held at call time; the request is asynchronous, so the reply
		// updates the field and today's stored count only later, on the main thread.
		return checkLeft;

	}

	/**
	 * 获取轮播图列表: stored in banner_pref as total and banner_i, type_i, target_i, where the
	 * carousels read it when they are next built.
	 */
	public void getBannersFromServer() {

		String url = "http://appapi.xunyi.example/banner/list";

		Map<String, String> params = new HashMap<String, String>();
		params.put("client", "android");
		params.put("auth_timestamp", System.currentTimeMillis() + "");

		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, Utils.api(params, url), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.v("轮播图", response.toString());
						try {
							if (response.getString("status").equals("ok")) {
								JSONArray banners = response.getJSONArray("data");
								SharedPreferences.Editor editor = getSharedPreferences(
										SHAREDPREFERENCES_BANNER, Context.MODE_PRIVATE).edit();
								// Any banner_i, type_i and target_i keys at or above the new
								// total, left from a longer earlier list, are not removed by this
								// write.
								editor.putInt("total", banners.length());
								for (int i = 0; i < banners.length(); i++) {
									JSONObject banner = banners.getJSONObject(i);
									editor.putString("banner_" + i, banner.getString("image"));
									editor.putString("type_" + i, banner.getString("type"));
									editor.putString("target_" + i, banner.getString("target"));
								}
								// Committed only after every banner was read; a JSONException from
								// any entry skips the commit, so no part of the new list is
								// written.
								editor.commit();
							}
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		this.addToRequestQueue(jor);
	}

	/**
	 * 签到后将次数减一
	 */
	public void setCheckLeft() {
		// Refreshes checkLeft first, so the decrement applies to today's stored count: with no
		// entry yet for today it reads 3 and stores 2.
		getCheckLeft();
		String date = Utils.getCurrentDateString();
		SharedPreferences.Editor editor = check_pref.edit();
		editor.putInt(date, checkLeft - 1);
		editor.commit();

	}

}
