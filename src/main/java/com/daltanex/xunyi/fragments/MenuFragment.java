/*
 * Fills the side menu on every resume: it reads the login flag from the login_pref preferences,
 * finds the menu views in the host activity and wires the search, follow and message rows to open
 * their activities. What the avatar and the config text do depends on that flag. When logged out,
 * the avatar opens the login screen. When logged in, the stored avatar, name and remaining
 * check-in count are shown, and config opens the settings screen. Both of those paths finish the
 * host activity after starting the new one.
 */
package com.daltanex.xunyi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltanex.xunyi.ConfigActivity;
import com.daltanex.xunyi.LoginActivity;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.SearchActivity;
import com.daltanex.xunyi.SuggestionActivity;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.ZhishuInstructionActivity;
import com.daltanex.xunyi.db.DBHelper;
import com.daltanex.xunyi.interfaces.OnLoginValidation;
import com.daltanex.xunyi.models.User;
import com.daltanex.xunyi.utils.CircleImageView;

public class MenuFragment extends Fragment implements OnLoginValidation{
	private SharedPreferences preferences;
	private LinearLayout follow_container, search_container, message_container;
	private boolean isLoggedIn;
	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	private int userId;
	private DBHelper dbHelper;
	private User currentUser;
	public TextView checkinNumLeft, checkinNumDesc, userName;
	public CircleImageView avatar;
	private ImageLoader imageLoader;
	private Activity mActivity;
	private XunyiApplication app;
	private TextView config;
	
	/**
	 * Nothing is prepared here; all setup happens in onResume, so views and preferences are read
	 * again each time the fragment resumes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		app = XunyiApplication.getInstance();
		mActivity = getActivity();
		// preferences must be assigned before onLoginCheck runs on the next line, because that
		// method reads it.
		preferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
		isLoggedIn = onLoginCheck();
		imageLoader = ImageLoader.getInstance();
		// These views are looked up in the host activity, which by resume contains the layout
		// inflated in onCreateView.
		userName = (TextView)getActivity().findViewById(R.id.user_name);
		checkinNumLeft = (TextView)getActivity().findViewById(R.id.checkin_left_num);
		checkinNumDesc = (TextView)getActivity().findViewById(R.id.checkin_left_description);
		follow_container = (LinearLayout)getActivity().findViewById(R.id.follow_container);
		search_container = (LinearLayout)getActivity().findViewById(R.id.search_container);
		message_container = (LinearLayout)getActivity().findViewById(R.id.message_container);
		config = (TextView)getActivity().findViewById(R.id.config);
		avatar = (CircleImageView)getActivity().findViewById(R.id.user_avatar);
		
		search_container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		
		follow_container.setClickable(true);
		follow_container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZhishuInstructionActivity.class);
				startActivity(intent);
			}
		});
		
		message_container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SuggestionActivity.class);
				startActivity(intent);
			}
		});

		// The flag is read once per resume, so a login made elsewhere appears here only the next
		// time this fragment resumes.
		if (!isLoggedIn) {
			avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			});
		} else {
			currentUser = getUserData();
			// The avatar URL and the name come from preferences, falling back to empty strings;
			// the check-in count comes from the application object.
			imageLoader.displayImage(preferences.getString("current_user_avatar", ""), avatar);
			userName.setText(preferences.getString("current_user_name", ""));
			checkinNumDesc.setText("今日剩余签到数:");
			checkinNumLeft.setText("" + app.getCheckLeft());
			config.setClickable(true);
			config.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ConfigActivity.class);
					startActivity(intent);
					
					// Finishing the host after starting the settings screen takes it off the back
					// stack, so Back does not return to it.
					getActivity().finish();
					
				}
			});
		}
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, null);
	}
	
	@Override
	public boolean onLoginCheck() {
		return preferences.getBoolean("isLoggedIn", false);
	}

	
	/**
	 * Loads the user row for the id stored under current_user_id, or 0 when that key is absent,
	 * through a DBHelper that is opened and closed for this one query.
	 */
	private User getUserData() {
		userId = preferences.getInt("current_user_id", 0);
		dbHelper = new DBHelper(getActivity());
		User user = dbHelper.getUserById(userId);
		dbHelper.close();
		return user;
	}
}
