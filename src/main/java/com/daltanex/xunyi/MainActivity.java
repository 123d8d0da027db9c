/*
 * Runs the main screen: three bottom tabs that swap fragments in one container, and a login popup
 * that signs the user in through Weibo or QQ. Every tab click goes through setTabSelection, which
 * hides each existing fragment, adds or shows the chosen one and highlights its icon and label;
 * the third tab needs the isLoggedIn preference and otherwise opens the popup. A login runs as a
 * chain: the SDK callback stores token and openid on XunyiApplication.currentUser, inserts a local
 * user row and sets the login flag, a Volley request fetches the profile and saves name and
 * avatar, and sendUserInfoToServer registers the user with the backend. The login preferences file
 * and currentUser are the state these steps share.
 */
package com.daltanex.xunyi;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.daltanex.xunyi.db.DBHelper;
import com.daltanex.xunyi.fragments.BangdanFragment;
import com.daltanex.xunyi.fragments.FaxianFragment;
import com.daltanex.xunyi.fragments.WodeFragment;
import com.daltanex.xunyi.models.User;
import com.daltanex.xunyi.utils.Utils;
import com.daltanex.xunyi.weibo.AccessTokenKeeper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Private preferences file holding the login flag and the current user's local id, server uid,
	 * name and avatar; each login step reads or writes it.
	 */
	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	private ActionBar actionBar;
	private FragmentManager fragmentManager;
	private View bangdan_layout;
	private View faxian_layout;
	private View wode_layout;
	private ImageView bangdanImage;
	private ImageView faxianImage;
	private ImageView wodeImage;
	private TextView bangdanText;
	private TextView faxianText;
	private TextView wodeText;
	private SharedPreferences preferences;
	/**
	 * Null until the tab is first opened, or until onCreate finds a fragment restored under its
	 * tag.
	 */
	public Fragment bangdanFragment;
	public Fragment faxianFragment;
	public Fragment wodeFragment;
	private XunyiApplication app;
	private ImageLoader imageLoader;
	// for weibo
	private SsoHandler ssoHandler;
	private DBHelper dbHelper;
	private int userId;
	private AuthListener mLoginListener;
	private WeiboAuth mWeiboAuth; // 微博Web授权类，提供登陆等功能
	private boolean isLoggedin;
	/**
	 * Selected tab index (0, 1 or 2). It starts on tab 1 and is reapplied in every onResume, so
	 * the user comes back to the last tab chosen.
	 */
	private int currentTab = 1;
	// 用于获取用户信息的接口
	// https://api.weibo.com/2/users/show.json
	private static final String WEIBO_USER_INFO_API = "https://api.weibo.com/2/users/show.json";
	/**
	 * Kept in a field so the popup's own buttons and onBackPressed can dismiss it.
	 */
	private PopupWindow loginPop;
	private Tencent mTencent;
	private static final String APPID = "YOUR_QQ_APP_ID";

	/**
	 * Passes the title string resource up to BaseActivity's constructor.
	 */
	public MainActivity() {
		super(R.string.plaza_actionbar_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// 恢复重建前已添加的碎片
		bangdanFragment = getFragmentManager().findFragmentByTag("bangdan");
		faxianFragment = getFragmentManager().findFragmentByTag("faxian");
		wodeFragment = getFragmentManager().findFragmentByTag("wode");
		app = XunyiApplication.getInstance();
		preferences = getSharedPreferences(SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		setSlidingActionBarEnabled(true);
		getSlidingMenu().setTouchModeAbove(0);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Tencent instance, Weibo listener and WeiboAuth are rebuilt on each resume; the popup
		// buttons read these fields at click time, so they use the latest ones.
		mTencent = Tencent.createInstance(APPID, MainActivity.this);
		mLoginListener = new AuthListener();
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Must run before setTabSelection, which writes to the tab views; fragmentManager must
		// also be set before it begins a transaction.
		initViews();
		fragmentManager = getFragmentManager();
		// Reopens the last tab; if that was tab 2 and the user is still logged out, the login
		// popup appears again.
		setTabSelection(currentTab);
		actionBar = getActionBar();

		// 自动更新检查
		UmengUpdateAgent.update(this);
		// 推送
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable();
		// 启用推送服务并获取deviceToken
		UmengRegistrar.getRegistrationId(this.getApplicationContext());
		MobclickAgent.onResume(this);// 友盟统计
	}

	/**
	 * 视图控件初始化
	 */
	private void initViews() {
		bangdan_layout = findViewById(R.id.bangdan_layout);
		faxian_layout = findViewById(R.id.faxian_layout);
		wode_layout = findViewById(R.id.wode_layout);
		bangdanImage = (ImageView) findViewById(R.id.bangdan_image);
		faxianImage = (ImageView) findViewById(R.id.faxian_image);
		wodeImage = (ImageView) findViewById(R.id.wode_image);
		bangdanText = (TextView) findViewById(R.id.bangdan_text);
		faxianText = (TextView) findViewById(R.id.faxian_text);
		wodeText = (TextView) findViewById(R.id.wode_text);
		bangdan_layout.setOnClickListener(this);
		faxian_layout.setOnClickListener(this);
		wode_layout.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 重建时菜单在 onResume 之前创建
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("寻艺");
		// Looks up the platform's own title TextView by resource name so its color can match the
		// tab highlight color.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView title = (TextView) this.findViewById(titleId);
		title.setTextColor(Color.parseColor("#ff4039"));
		return true;
	}

	@Override
	public void onClick(View v) {
		// Maps each tab layout to its index; any other view id is ignored.
		switch (v.getId()) {
		case R.id.bangdan_layout:
			setTabSelection(0);
			break;
		case R.id.faxian_layout:
			setTabSelection(1);
			break;
		case R.id.wode_layout:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择界面
	 */
	private void setTabSelection(int index) {
		// Stored before the switch, so even a tab 2 visit that ends in the login popup is
		// remembered and reapplied on the next onResume.
		currentTab = index;
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible after commit;
		// going from tab 1 to tab 0 hides FaxianFragment and adds or shows BangdanFragment in the
		// same transaction.
		hideFragments(transaction);
		switch (index) {
		case 0:
			// The first visit creates the fragment and adds it with its tag; later visits only
			// show it and call its onResume directly, because show alone does not run that
			// callback.
			if (bangdanFragment == null) {
				bangdanFragment = new BangdanFragment();
				transaction.add(R.id.fragment_container, bangdanFragment, "bangdan");
			} else {
				transaction.show(bangdanFragment);
				bangdanFragment.onResume();
			}
			bangdanImage.setImageResource(R.drawable.bangdan_highlight);
			bangdanText.setTextColor(Color.parseColor("#ff4039"));
			break;
		case 1:
			if (faxianFragment == null) {
				faxianFragment = new FaxianFragment();
				transaction.add(R.id.fragment_container, faxianFragment, "faxian");
			} else {
				transaction.show(faxianFragment);
				faxianFragment.onResume();
			}
			faxianImage.setImageResource(R.drawable.faxian_highlight);
			faxianText.setTextColor(Color.parseColor("#ff4039"));
			break;
		case 2:
			// Read fresh from preferences on each visit. When logged out no fragment is added, so
			// the container stays empty behind the popup while tab 2 is still highlighted.
			isLoggedin = preferences.getBoolean("isLoggedIn", false);
			if (!isLoggedin) {
				popup_login_view();
			} else {
				if (wodeFragment == null) {
					wodeFragment = new WodeFragment();
					transaction.add(R.id.fragment_container, wodeFragment, "wode");
				} else {
					transaction.show(wodeFragment);
					wodeFragment.onResume();
				}
			}
			wodeImage.setImageResource(R.drawable.wode_highlight);
			wodeText.setTextColor(Color.parseColor("#ff4039"));

			break;
		default:
			break;
		}
		// Committed in every case, even when the transaction only holds hides.
		transaction.commit();
	}

	/**
	 * 登录弹出窗口
	 */
	private void popup_login_view() {
		// Full-screen popup centered over content_frame; focusable so it takes input ahead of the
		// activity.
		View loginView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_login, null);
		loginPop = new PopupWindow(loginView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置PopupWindow显示和消失动画
		loginPop.setAnimationStyle(R.style.loginPopStyle);
		loginPop.setTouchable(true);
		loginPop.setFocusable(true);
		loginPop.showAtLocation(findViewById(R.id.content_frame), Gravity.CENTER, 0, 0);
		// 关闭按钮
		ImageView close_btn = (ImageView) loginView
				.findViewById(R.id.pop_close_btn);
		// 关闭按钮监听器
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing without logging in falls back to tab 1.
				loginPop.dismiss();
				setTabSelection(1);
			}
		});
		ImageView weibo_btn = (ImageView) loginView
				.findViewById(R.id.popup_weibo_btn);
		ImageView qq_btn = (ImageView) loginView.findViewById(R.id.popup_qq_btn);
		// 微博登录监听器
		weibo_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new SsoHandler per click, kept in a field because onActivityResult must hand
				// the SDK's result back to it.
				ssoHandler = new SsoHandler(MainActivity.this, mWeiboAuth);
				ssoHandler.authorize(mLoginListener);
				// Dismissed right after starting; the outcome arrives later through
				// mLoginListener.
				loginPop.dismiss();
			}
		});
		qq_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tencentLogin();
				loginPop.dismiss();
			}
		});
	}

	/**
	 * 清除选择
	 */
	private void clearSelection() {
		// Resets all three tabs to the grey normal state; setTabSelection then highlights the
		// chosen one.
		bangdanImage.setImageResource(R.drawable.bangdan_normal);
		faxianImage.setImageResource(R.drawable.faxian_normal);
		wodeImage.setImageResource(R.drawable.wode_normal);
		bangdanText.setTextColor(Color.parseColor("#82858b"));
		faxianText.setTextColor(Color.parseColor("#82858b"));
		wodeText.setTextColor(Color.parseColor("#82858b"));
	}

	/**
	 * 隐藏碎片
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (bangdanFragment != null) {
			transaction.hide(bangdanFragment);
		}
		if (faxianFragment != null) {
			transaction.hide(faxianFragment);
		}
		if (wodeFragment != null) {
			transaction.hide(wodeFragment);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open login popup; only when none is showing does the activity
		// handle back normally.
		if (loginPop != null && loginPop.isShowing()) {
			loginPop.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 获取新浪微博用户信息
	 * 
	 * @param user 已授权的用户，提供 uid 与 token
	 */
	private void getWeiboUserInfo(final User user) {
		// With uid "123" and token "abc" this yields
		// ".../users/show.json?uid=123&access_token=abc"; the log line below leaves the token out.
		String url = WEIBO_USER_INFO_API + "?uid=" + user.getOpenid()
				+ "&access_token=" + user.getToken();
		Log.v("USERINFO", WEIBO_USER_INFO_API + "?uid=" + user.getOpenid());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.v("USERINFO", response.toString());
						// Any missing key throws JSONException, so nothing after it is stored or
						// sent to the backend.
						try {
							String string_weibo_name = response
									.getString("name");
							String avatar_url = response
									.getString("avatar_large");
							String person_url = response.getString("url");
							String gender = response.getString("gender");
							XunyiApplication.currentUser.setAvatar(avatar_url);
							XunyiApplication.currentUser
									.setUserName(string_weibo_name);
							XunyiApplication.currentUser
									.setPerson_url(person_url);
							XunyiApplication.currentUser.setGender(gender);
							// The local row is found by the id returned from saveWeiboUserInfo in
							// AuthListener, not by the Weibo uid.
							userId = user.getId();
							ContentValues values = new ContentValues();
							values.put("avatar", avatar_url);
							values.put("user_name", string_weibo_name);
							dbHelper = new DBHelper(MainActivity.this);
							dbHelper.updateUserById(user.getId(), values);
							dbHelper.close();
							Editor editor = preferences.edit();
							editor.putString("current_user_name",
									string_weibo_name);
							editor.putString("current_user_avatar", avatar_url);
							editor.commit();
							// The backend step runs only once the profile was parsed and saved,
							// with provider code "sina".
							sendUserInfoToServer(XunyiApplication.currentUser,
									"sina");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						Log.v("ERROR", arg0.toString());
						// On failure the login flag is rolled back in preferences and in the
						// application object, so tab 2 shows the popup again; the local user row
						// inserted earlier is left in place.
						preferences.edit().putBoolean("isLoggedIn", false).commit();
						app.setLoggedin(false);
						Toast.makeText(MainActivity.this, "微博登录失败，请重试",
								Toast.LENGTH_LONG).show();
					}
				});
		// Queued under the tag "weibo_user_info"; the QQ and backend requests are queued without
		// one.
		app.addToRequestQueue(jsonRequest, "weibo_user_info");
	}

	/**
	 * Registers the logged-in user with the backend; code names the provider, "sina" or "qq", and
	 * the user must already carry openid, avatar, profile url, gender and name.
	 */
	public void sendUserInfoToServer(final User user, String code) {
		String api_url = "http://api.backend.example/user/saveopenid";
		// 设置接口需要参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		map.put("openid", user.getOpenid() + "");
		map.put("avatar", user.getAvatar());
		map.put("url", user.getPerson_url());
		// birthday is always sent empty; auth_timestamp is the current time in milliseconds as
		// text.
		map.put("birthday", "");
		map.put("sex", user.getGender());
		map.put("client", "android");
		map.put("auth_timestamp", System.currentTimeMillis() + "");

		// The nickname stays out of the map and is URL-encoded here as UTF-8, so "a b" becomes
		// "a+b"; every Java platform must support UTF-8, so the empty-nickname fallback in the
		// catch is not expected to be used.
		String tmp_nickname = "";
		try {
			tmp_nickname = URLEncoder.encode(user.getUserName(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 生成接口地址，昵称另行编码后拼接
		String tmp_api = Utils.api(map, api_url);
		// The encoded nickname is appended after whatever Utils.api builds from the map and base
		// url.
		String api = tmp_api + "&nickname=" + tmp_nickname;

		Log.e("finalApi", api);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api,
				null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.v("sendUserInfoToServer", response.toString());
						try {
							// Only a reply with status "ok" and msg "exist" changes anything;
							// other replies are just logged.
							if (response.getString("status").equals("ok")) {
								String msg = response.getString("msg");
								if ("exist".equals(msg)) {
									JSONObject data = response
											.getJSONObject("data");
									String user_id = data
											.getString("user_id");
									// The server's user_id becomes the uid on currentUser, in the
									// local row (found by local id) and in the current_user_uid
									// preference.
									int user_uid = Integer.parseInt(user_id);
									XunyiApplication.currentUser
											.setUid(user_uid);
									dbHelper = new DBHelper(MainActivity.this);
									ContentValues values = new ContentValues();
									values.put("uid", user_uid);
									Log.e("updateInfo",
											XunyiApplication.currentUser
													.toString());
									dbHelper.updateUserById(
											XunyiApplication.currentUser
													.getId(), values);
									dbHelper.close();
									Editor editor = preferences.edit();
									editor.putInt("current_user_uid", user_uid);
									editor.commit();
									// Then the application refreshes from the server, mFrag is
									// refreshed with its avatar made unclickable, and tab 2 is
									// selected again so the logged-in user sees WodeFragment.
									app.getCheckLeftFromServer();
									mFrag.onResume();
									mFrag.avatar.setClickable(false);
									setTabSelection(2);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						// Errors are only logged; the login flag set earlier stays true.
						Log.e("sendUserInfoToServer", arg0.toString());
					}
				});
		app.addToRequestQueue(jsonRequest);
	}

	/**
	 * QQ 登录
	 */
	private void tencentLogin() {

		// Requests the "all" scope; the returned code is only logged.
		int i = mTencent.login(this, "all", new IUiListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(JSONObject response) {
				Log.i("QQ", "onComplete");
				try {
					// Mirrors the Weibo path: token, expires_in and openid go onto currentUser,
					// which is marked current and inserted through saveWeiboUserInfo for both
					// providers.
					String token = response.getString("access_token");
					String token_expire = response.getString("expires_in");
					String openid = response.getString("openid");
					XunyiApplication.currentUser.setToken(token);
					XunyiApplication.currentUser
							.setToken_expire(token_expire);
					XunyiApplication.currentUser.setOpenid(openid);
					XunyiApplication.currentUser.setIs_current(1);
					dbHelper = new DBHelper(MainActivity.this);
					// The row id comes back as a long and is cast to int before it is kept on
					// currentUser and in preferences.
					int id = (int) dbHelper
							.saveWeiboUserInfo(XunyiApplication.currentUser);
					XunyiApplication.currentUser.setId(id);
					dbHelper.close();
					Editor editor = preferences.edit();
					editor.putBoolean("isLoggedIn", true);
					editor.putInt("current_user_id", id);
					editor.commit();
					app.setLoggedin(true);
					// The login flag is already true here, before the profile is fetched;
					// getQQUserInfo's error path resets it.
					getQQUserInfo(XunyiApplication.currentUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(UiError arg0) {
				Log.i("QQ", arg0.errorMessage);
				Toast.makeText(MainActivity.this, "QQ登录失败，请重试",
						Toast.LENGTH_LONG).show();
			}

		});
		Log.i("LOGIN", i + "");
	}

	/**
	 * 获取qq用户信息
	 */

	public void getQQUserInfo(final User user) {
		String api_url = "https://graph.qq.com/user/get_user_info";
		String access_token = user.getToken();
		String oauth_consumer_key = APPID;
		String openid = user.getOpenid();
		// Example with token "t", app id "a" and openid "o":
		// ".../get_user_info?access_token=t&oauth_consumer_key=a&openid=o"; only the base url is
		// logged.
		String url = api_url + "?access_token=" + access_token
				+ "&oauth_consumer_key=" + oauth_consumer_key + "&openid="
				+ openid;
		Log.v("QQUrl", api_url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.v("QQinfo", response.toString());
						try {
							String nickname = response.getString("nickname");
							// figureurl_qq_2 serves as the avatar url.
							String avatar = response
									.getString("figureurl_qq_2");
							String gender = response.getString("gender");
							XunyiApplication.currentUser.setAvatar(avatar);
							XunyiApplication.currentUser.setUserName(nickname);
							XunyiApplication.currentUser.setGender(gender);
							// The QQ profile gives no personal url, so it is cleared and the
							// backend's url parameter goes out empty.
							XunyiApplication.currentUser.setPerson_url("");
							userId = user.getId();
							ContentValues values = new ContentValues();
							values.put("avatar", avatar);
							values.put("user_name", nickname);
							dbHelper = new DBHelper(MainActivity.this);
							dbHelper.updateUserById(user.getId(), values);
							dbHelper.close();
							Editor editor = preferences.edit();
							editor.putString("current_user_name", nickname);
							editor.putString("current_user_avatar", avatar);
							editor.commit();
							Log.v("USER_inQQ",
									XunyiApplication.currentUser.toString());
							sendUserInfoToServer(XunyiApplication.currentUser,
									"qq");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						Log.e("QQerror", arg0.toString());
						// Same rollback as the Weibo error path: flag false in preferences and in
						// the application object.
						preferences.edit().putBoolean("isLoggedIn", false).commit();
						app.setLoggedin(false);
						Toast.makeText(MainActivity.this, "QQ登录失败，请重试",
								Toast.LENGTH_LONG).show();
					}
				});
		app.addToRequestQueue(jsonRequest);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	/**
	 * 登录结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the Weibo SSO result is forwarded; ssoHandler stays null until the Weibo button is
		// pressed in this instance.
		if (ssoHandler != null) {
			Log.v("Result", "onActivityResult");
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the outcome of the Weibo authorization started from the login popup.
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			Log.i("weibo_exception", "Canceled!");

			Toast.makeText(MainActivity.this,
					R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Bundle values) {

			Log.i("TOKEN", "HERE!");
			// 从 Bundle 中解析 Token
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// A null or expired token is ignored with no message, and nothing is stored.
			if (accessToken != null && accessToken.isSessionValid()) {
				// 记录 Token 有效期
				String date = (new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss"))
						.format(new Date(accessToken.getExpiresTime()));
				String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
				Log.i("TOKEN",
						String.format(format, "***", date));

				XunyiApplication.currentUser.setOpenid(accessToken.getUid());
				XunyiApplication.currentUser.setToken(accessToken.getToken());
				// Weibo stores the absolute expiry in milliseconds as text, while the QQ path
				// stores expires_in exactly as returned.
				XunyiApplication.currentUser.setToken_expire(accessToken
						.getExpiresTime() + "");
				XunyiApplication.currentUser.setIs_current(1);
				dbHelper = new DBHelper(MainActivity.this);
				// Inserts the user row and takes its id, which the profile step later uses to
				// update name and avatar.
				int id = (int) dbHelper
						.saveWeiboUserInfo(XunyiApplication.currentUser);
				dbHelper.close();

				XunyiApplication.currentUser.setId(id);

				Editor editor = preferences.edit();
				editor.putBoolean("isLoggedIn", true);
				editor.putInt("current_user_id", id);
				editor.commit();
				app.setLoggedin(true);
				// The Volley request is only queued here, so writing the token below still
				// finishes before any response is handled.
				getWeiboUserInfo(XunyiApplication.currentUser);
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper
						.writeAccessToken(MainActivity.this, accessToken);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("weibo_exception", e.getMessage());
			Toast.makeText(MainActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

}
