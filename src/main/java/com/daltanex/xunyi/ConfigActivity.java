/*
 * Settings screen whose one button logs the user out. logout wipes the login preferences and the
 * application's user state, then returns to MainActivity, as the back key also does.
 */
package com.daltanex.xunyi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.daltanex.xunyi.models.User;

/**
 * 设置：退出登录。MainActivity 打开本页时已经结束，所以返回时重新启动它。
 */
public class ConfigActivity extends SubActivity {

	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";

	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);

		logoutButton = (Button) findViewById(R.id.config_logout);
		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void logout() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_LOGIN,
				Context.MODE_PRIVATE);
		// clear removes every key of login_pref, including current_user_uid, so SuggestionActivity
		// then sends user id 0.
		preferences.edit().clear().commit();

		XunyiApplication app = XunyiApplication.getInstance();
		app.setLoggedin(false);
		// A freshly constructed User, with zero ids and null strings, replaces the current user.
		app.setCurrentUser(new User());
		Log.v("退出登录", "logged out");

		backToMain();
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}
}
