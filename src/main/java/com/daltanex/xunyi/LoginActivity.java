/*
 * Signs the user in through Weibo or QQ, then fills in the account's profile and registers it
 * before opening the main screen. A tap on either container starts that provider's authorization.
 * On success the token and openid go into the shared XunyiApplication.currentUser, a local
 * database row and the "login_pref" preferences, and a profile request then fills in name, avatar
 * and gender. The profile step passes the user to sendUserInfoToServer, whose "exist" reply
 * supplies the server uid, stores it and starts MainActivity. Each step runs inside the previous
 * Volley or SDK callback, so a later step happens only if the earlier one succeeds, and
 * currentUser carries the state between them.
 */
package com.daltanex.xunyi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.daltanex.xunyi.db.DBHelper;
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

public class LoginActivity extends Activity {

	/**
	 * Preferences file holding the login flag, local row id, server uid, display name and avatar
	 * of the current user.
	 */
	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	
	SharedPreferences preferences;
	
	private WeiboAuth mWeiboAuth;
	/**
	 * Built anew on each Weibo tap and null before the first one, which is why onActivityResult
	 * checks it before forwarding.
	 */
	private SsoHandler ssoHandler;
	private AuthListener mLoginListener;
	
	private Tencent mTencent;
	private static final String APPID = "YOUR_QQ_APP_ID";
	
	private DBHelper dbHelper;
	
	private ActionBar actionBar;
	
	private int userId;
	
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_LOAD_AVATAR = 2;
	
	private static final String WEIBO_USER_INFO_API = "https://api.weibo.com/2/users/show.json";
	
	private LinearLayout qqLayout;
	private LinearLayout weiboLayout;
	
	private XunyiApplication app;
	
	/**
	 * Server-side user id parsed from the "exist" reply of sendUserInfoToServer.
	 */
	private int user_uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);

		app = XunyiApplication.getInstance();
		
		preferences = getSharedPreferences(SHAREDPREFERENCES_LOGIN,
				Context.MODE_PRIVATE);
		
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		//try qq login
    	mTencent = Tencent.createInstance(APPID, this);
    	
    	qqLayout = (LinearLayout) findViewById(R.id.login_qq_container);
    	weiboLayout = (LinearLayout) findViewById(R.id.login_weibo_container);
    	
    	//try weibo login
    	mLoginListener = new AuthListener();
    	// App key, redirect URL and a comma-separated list of requested permission scopes; the
    	// SsoHandler built on each tap authorizes with this configuration.
    	mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
    			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    	
    	//weibo login layout onClick
		weiboLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh handler per tap replaces the previous one, so a returning activity
				// result goes to the most recent attempt.
				ssoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
		        ssoHandler.authorize(mLoginListener);
			}
		});
		
		qqLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tencentLogin();
			}
		});
		
		PushAgent.getInstance(this).onAppStart();
	}
	
	/**
	 * Receives the Weibo authorization outcome and, on a valid token, starts the save, profile and
	 * register chain.
	 */
	private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
        	Log.i("TOKEN", values.keySet().toString()+"HERE!");
            Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A token that fails to parse or is already expired ends the callback silently, with
            // no toast and no saved state.
            if (oauth2AccessToken != null && oauth2AccessToken.isSessionValid()) {
                SimpleDateFormat spdExpired = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // Expiry is kept in absolute milliseconds; it is formatted here only for the log
                // line, which masks the token itself as "***".
                String expiredDate = spdExpired.format(new Date(oauth2AccessToken.getExpiresTime()));
                
                String formatString = LoginActivity.this.getString(R.string.weibosdk_demo_token_to_string_format_1);
            	Log.i("TOKEN", String.format(formatString, "***", expiredDate));
            	
            	XunyiApplication.currentUser.setOpenid(oauth2AccessToken.getUid());
            	XunyiApplication.currentUser.setToken(oauth2AccessToken.getToken());
            	// Stored as the string form of absolute expiry millis, whereas the QQ path stores
            	// the raw expires_in value from its response.
            	XunyiApplication.currentUser.setToken_expire(oauth2AccessToken.getExpiresTime()+"");
                XunyiApplication.currentUser.setIs_current(1);
                
                //save to db
            	dbHelper = new DBHelper(LoginActivity.this);
            	// The returned row id is narrowed to int and becomes the user's local id.
            	int id = (int) dbHelper.saveWeiboUserInfo(XunyiApplication.currentUser);
            	dbHelper.close();
            	
            	// Must be set before getWeiboUserInfo, because its callback updates the database
            	// row by user.getId().
            	XunyiApplication.currentUser.setId(id);
            	
            	//save to SharePreferences
                Editor editor = preferences.edit();
            	// The user counts as logged in before the profile arrives; the profile request's
            	// error listener sets this flag back to false.
            	editor.putBoolean("isLoggedIn", true);
            	editor.putInt("current_user_id", id);
            	editor.commit();
            	app.setLoggedin(true);
            	//get weibo userinfo
            	getWeiboUserInfo(XunyiApplication.currentUser);
            	
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), oauth2AccessToken);     
            }
          
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	Log.i("weibo_exception", e.getMessage());
        	Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        	Log.i("weibo_exception", "Canceled!");
            Toast.makeText(LoginActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Requests the Weibo profile with uid and token as query parameters; the logged URL leaves out
	 * the token.
	 */
	private void getWeiboUserInfo(final User user){
		
		String url = WEIBO_USER_INFO_API+"?uid="+user.getOpenid()+"&access_token="+user.getToken();
		Log.v("USERINFO", WEIBO_USER_INFO_API+"?uid="+user.getOpenid());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, 
				url, 
				null,
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						Log.v("USERINFO", response.toString());
						try{
							// getString throws JSONException for a missing key, so a reply lacking
							// any of the four fields skips the database update and server
							// registration, leaving only a stack trace.
							String string_weibo_name = response.getString("name");
							String avatar_url = response.getString("avatar_large");
							String person_url = response.getString("url");
							String gender = response.getString("gender");
							
							XunyiApplication.currentUser.setAvatar(avatar_url);
							XunyiApplication.currentUser.setUserName(string_weibo_name);
							XunyiApplication.currentUser.setPerson_url(person_url);
							XunyiApplication.currentUser.setGender(gender);
							
			            	userId = user.getId();
			            	
			            	// Only avatar and name are written to the row; gender and personal URL
			            	// stay on currentUser for the server call.
			            	ContentValues values = new ContentValues();
			            	values.put("avatar", avatar_url);
			            	values.put("user_name", string_weibo_name);
			            	
			            	dbHelper = new DBHelper(LoginActivity.this);
			            	dbHelper.updateUserById(user.getId(), values);
			            	dbHelper.close();
			            	
			            	Editor editor = preferences.edit();
			            	editor.putString("current_user_name", string_weibo_name);
			            	editor.putString("current_user_avatar", avatar_url);
			            	editor.commit();
			            	
		            	
							// "sina" is the provider code the server receives for Weibo accounts.
							sendUserInfoToServer(XunyiApplication.currentUser, "sina");
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					Log.v("ERROR", arg0.toString());
					// Rolls back only the login flag; the database row and current_user_id written
					// in onComplete remain.
					preferences.edit().putBoolean("isLoggedIn", false).commit();
					app.setLoggedin(false);
					Toast.makeText(LoginActivity.this, "微博登录失败，请重试", Toast.LENGTH_LONG).show();
				}
				
			});
		
		app.addToRequestQueue(jsonRequest, "weibo_user_info");
	}
	
	/**
	 * Registers the provider identity with the app server and, on a reply of status "ok" with msg
	 * "exist", stores the returned uid and moves to MainActivity.
	 */
	public void sendUserInfoToServer(User user, String code){
		String api_url = "http://api.app.example/user/saveopenid";
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		map.put("openid", user.getOpenid()+"");
		map.put("avatar", user.getAvatar());
		map.put("url", user.getPerson_url());
		// Birthday is always sent empty; neither provider path collects it.
		map.put("birthday", "");
		map.put("sex", user.getGender());
		map.put("client", "android");
		// Request time in milliseconds since the epoch.
		map.put("auth_timestamp", System.currentTimeMillis()+"");

		// The nickname is kept out of the map and appended after Utils.api, encoded here as UTF-8
		// so names with spaces or non-ASCII characters survive in the query, e.g. "a b" becomes
		// "a+b".
		String tmp_nickname = "";
		try {
			tmp_nickname = URLEncoder.encode(user.getUserName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String tmp_api = Utils.api(map, api_url);
		String api = tmp_api+"&nickname="+tmp_nickname;
		
		Log.e("finalApi",api);
		
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, 
				api, 
				null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.v("sendUserInfoToServer", response.toString());
					
					try {
						// Navigation happens only for status "ok" with msg "exist"; any other
						// reply is just logged and the user stays on this screen with no message.
						if(response.getString("status").equals("ok")){
							if("exist".equals(response.getString("msg"))){
								JSONObject data = response.getJSONObject("data");
								// user_id arrives as a JSON string and is parsed to int before
								// being kept in the field, currentUser, the database and
								// preferences.
								user_uid = Integer.parseInt(data.getString("user_id"));
								XunyiApplication.currentUser.setUid(user_uid);
								
								dbHelper = new DBHelper(LoginActivity.this);
								ContentValues values = new ContentValues();
								values.put("uid", user_uid);
								
								Log.e("updateInfo", XunyiApplication.currentUser.toString());
								
								// Uses the local id set after the insert, so the uid lands on the
								// same row that holds the token.
								dbHelper.updateUserById(XunyiApplication.currentUser.getId(), values);
								dbHelper.close();
								
								Editor editor = preferences.edit();
								editor.putInt("current_user_uid", user_uid);
								editor.commit();

								app.getCheckLeftFromServer();
								
								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				                startActivity(intent);
			                    
			                    // Finishing removes the login screen from the back stack, so Back
			                    // from MainActivity does not return here.
			                    LoginActivity.this.finish();
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// A failed registration is only logged; the login flag set earlier stays true.
					Log.e("sendUserInfoToServer", arg0.toString());
				}
			
			
		});
		
		app.addToRequestQueue(jsonRequest);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Weibo SSO returns through this activity result; the handler parses it and calls
        // mLoginListener.
        if (ssoHandler != null) {
        	Log.v("Result", "onActivityResult");
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up opens MainActivity with CLEAR_TOP, so an existing instance is brought forward and
		// activities above it are removed. Every item returns true and is treated as handled.
		switch(item.getItemId()){
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
    		break;
		}
		return true;
	}
	
	/**
	 * Starts QQ login with the "all" scope; the listener repeats the Weibo save steps, then
	 * fetches the QQ profile.
	 */
	private void tencentLogin(){
    	int result = mTencent.login(this, "all", new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				Log.i("QQ", arg0.errorMessage);
				Toast.makeText(LoginActivity.this, "QQ登录失败，请重试", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onComplete(JSONObject response) {
				Log.i("QQ", String.valueOf(response.names()));
				
				String token;
				String token_expire;
				String openid;
				try {
					token = response.getString("access_token");
					token_expire = response.getString("expires_in");
					// All three keys are required; if any is missing, nothing is saved and the
					// user is not marked as logged in.
					openid = response.getString("openid");
					
					XunyiApplication.currentUser.setToken(token);
	            	XunyiApplication.currentUser.setToken_expire(token_expire);
	            	XunyiApplication.currentUser.setOpenid(openid);
	                XunyiApplication.currentUser.setIs_current(1);
	                
	                //save to db
	            	dbHelper = new DBHelper(LoginActivity.this);
	            	// The same database method as the Weibo path stores the QQ token and openid.
	            	int id = (int) dbHelper.saveWeiboUserInfo(XunyiApplication.currentUser);
	            	dbHelper.close();
	            	
	            	XunyiApplication.currentUser.setId(id);
	            	
	            	//save to SharePreferences
	                Editor editor = preferences.edit();
	            	// As with Weibo, login is flagged before the profile request, whose error
	            	// listener reverts it.
	            	editor.putBoolean("isLoggedIn", true);
	            	editor.putInt("current_user_id", id);
	            	editor.commit();
	            	app.setLoggedin(true);
	            	
	            	getQQUserInfo(XunyiApplication.currentUser);
	            	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// Cancelling QQ login changes no state and shows no message.
			@Override
			public void onCancel() {
			}
		});
    	// The login call's return code is only logged.
    	Log.i("LOGIN", result+"");
    }
	
	/**
	 * Requests the QQ profile with the token, the app id as oauth_consumer_key, and the openid;
	 * the logged URL leaves out the token.
	 */
	public void getQQUserInfo(final User user){
		
		String api_url = "https://graph.qq.com/user/get_user_info";
		String access_token = user.getToken();
		String oauth_consumer_key = APPID;
		String openid = user.getOpenid();
		
		String url = api_url+
				"?access_token="+access_token+
				"&oauth_consumer_key="+oauth_consumer_key+
				"&openid="+openid;
		Log.v("QQUrl", api_url+"?openid="+openid);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, 
				url, 
				null, 
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						Log.v("QQinfo", response.toString());
						
						try {
							String nickname = response.getString("nickname");
							// figureurl_qq_2 is the avatar URL taken from the profile and saved
							// locally and on the server.
							String avatar = response.getString("figureurl_qq_2");
							String gender = response.getString("gender");
							
							XunyiApplication.currentUser.setAvatar(avatar);
							XunyiApplication.currentUser.setUserName(nickname);
							XunyiApplication.currentUser.setGender(gender);
							// QQ gives no personal page here, so an empty URL is sent to the
							// server.
							XunyiApplication.currentUser.setPerson_url("");
							
							userId = user.getId();
			            	ContentValues values = new ContentValues();
			            	values.put("avatar", avatar);
			            	values.put("user_name", nickname);
			            	
			            	dbHelper = new DBHelper(LoginActivity.this);
			            	dbHelper.updateUserById(user.getId(), values);
			            	dbHelper.close();
			            	
			            	Editor editor = preferences.edit();
			            	editor.putString("current_user_name", nickname);
			            	editor.putString("current_user_avatar", avatar);
			            	editor.commit();
			            	
			            	Log.v("USER_inQQ", XunyiApplication.currentUser.toString());
			            	
							// "qq" is the provider code the server receives for QQ accounts.
							sendUserInfoToServer(XunyiApplication.currentUser, "qq");
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
			
		}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("QQerror", arg0.toString());
						// Same rollback as the Weibo path: only the flag changes, the saved row
						// remains.
						preferences.edit().putBoolean("isLoggedIn", false).commit();
						app.setLoggedin(false);
						Toast.makeText(LoginActivity.this, "QQ登录失败，请重试", Toast.LENGTH_LONG).show();
					}
			
		});
		
		app.addToRequestQueue(jsonRequest);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reports the page resume to Umeng analytics and is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
