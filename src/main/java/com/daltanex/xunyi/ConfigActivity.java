package com.daltanex.xunyi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.daltanex.xunyi.models.User;

/**
 * 设置：退出登录。MainActivity 打开本页时已经结束，所以返回时重新启动它。
 */
public class ConfigActivity extends Activity {

	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";

	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.config_title);
		}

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
		preferences.edit().clear().commit();

		XunyiApplication app = XunyiApplication.getInstance();
		app.setLoggedin(false);
		app.setCurrentUser(new User());
		Log.v("退出登录", "logged out");

		backToMain();
	}

	private void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backToMain();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
