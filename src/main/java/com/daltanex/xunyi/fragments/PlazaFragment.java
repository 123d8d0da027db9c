/*
 * Builds the plaza screen: a banner pager filled from saved preferences, plus two actor rankings,
 * one by index and one by check-ins, switched with two tab buttons. onActivityCreated wires the
 * tabs, builds the banner pager, reads both API URLs from string resources, creates the two empty
 * lists and starts the index request. Each tab fetches its list only while its adapter is still
 * null, then shows its list and hides the other. getActorData and getCheckinData send the same
 * Volley GET to different URLs, parse the answer into one model type and set a new adapter on
 * their ListView.
 */
package com.daltanex.xunyi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.adapters.ActorIndexRankListAdapter;
import com.daltanex.xunyi.models.ActorIndexRankModel;
import com.daltanex.xunyi.utils.Utils;
import com.daltanex.xunyi.utils.View3PagerData;
import com.daltanex.xunyi.utils.View3Pagers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlazaFragment extends BaseFragment {
	private View3Pagers mView3Pagers;
	private Activity mActivity;
	private static final int START = 1;
	private static final int OFFSET = 50;
	/**
	 * total and date are overwritten by whichever of the two ranking answers arrives last.
	 */
	private int lastVisibleIndex, total;
	private String API_URL, CHECKIN_API_URL, date;
	public static final String TITLE = "title";
	public static final String PERSON_ID = "person_id";
	public static final String CURRENT_INDEX = "current_index";
	public static final String SIGN_NUM = "sign_num";
	public static final String AVATAR = "avatar";
	public static final String ADD_UP_VALUE = "add_up_value";
	private ArrayList<ActorIndexRankModel> actorList, checkinList;
	private TextView actorRankButton, actorRankCheckinButton;
	private ListView rankList, checkinListView;
	private ActorIndexRankListAdapter adapter, checkinAdapter;
	private XunyiApplication app;
	private ImageLoader imageLoader;
	private static final String SHAREDPREFERENCES_BANNER = "banner_pref";
	private ArrayList<View3PagerData> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_plaza, null);
	}

	@Override
	public String getText() {
		return "plaza";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = XunyiApplication.getInstance();
		mActivity = getActivity();
		imageLoader = ImageLoader.getInstance();
		actorRankButton = (TextView)mActivity.findViewById(R.id.plaza_actor_rank_button);
		// Clicks are handled on the main thread only after this method returns, so these handlers
		// can use rankList and checkinListView even though they are assigned further down.
		actorRankButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// adapter is set only by a successful answer, so after a failed or unanswered
				// request a tap on this tab asks again; once it is set, the tab only switches
				// visibility.
				if (adapter == null) {
					getActorData();
				}
				checkinListView.setVisibility(View.GONE);
				actorRankCheckinButton.setSelected(false);
				actorRankButton.setSelected(true);
				rankList.setVisibility(View.VISIBLE);
			}
		});

		actorRankCheckinButton = (TextView)mActivity.findViewById(R.id.plaza_checkin_rank_button);
		actorRankCheckinButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This uses the same rule as the index tab, keyed on checkinAdapter.
				if (checkinAdapter == null) {
					getCheckinData();
				}
				checkinListView.setVisibility(View.VISIBLE);
				actorRankButton.setSelected(false);
				actorRankCheckinButton.setSelected(true);
				rankList.setVisibility(View.GONE);
			}
		});

		data = new ArrayList<View3PagerData>();
		// Runs before the lists are looked up; the banner images load in the background.
		initView3Pagers();
		API_URL = mActivity.getResources().getString(R.string.actor_index_rank_api);
		CHECKIN_API_URL = mActivity.getResources().getString(R.string.actor_checkin_rank_api);

		rankList = (ListView)mActivity.findViewById(R.id.plaza_actor_rank_list);
		actorList = new ArrayList<ActorIndexRankModel>();

		checkinListView = (ListView)mActivity.findViewById(R.id.plaza_checkin_list);
		checkinList = new ArrayList<ActorIndexRankModel>();

		// Only the index ranking is requested at start; the check-in ranking is first requested on
		// the first tap of its tab.
		getActorData();
	}

	/**
	 * Keeps the bitmap from the most recent completed load; getLoadedImage returns null until
	 * onLoadingComplete has run once.
	 */
	private static class MyImageLoadingListener extends SimpleImageLoadingListener {

		private Bitmap loadedImage;

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			this.loadedImage = loadedImage;
		}

		public Bitmap getLoadedImage() {
			return loadedImage;
		}
	}

	private void initView3Pagers() {
		mView3Pagers = (View3Pagers) mActivity.findViewById(R.id.widget);
		SharedPreferences preferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_BANNER, Context.MODE_PRIVATE);
		// This local total hides the field of the same name. With total 3, the keys banner_0 to
		// banner_2 and their type_ and target_ companions are read, and each missing key falls
		// back to its default.
		int total = preferences.getInt("total", 0);
		if (total > 0) {
			for (int i = 0 ; i < total ; i++) {
				String current_url = preferences.getString("banner_" + i, "defaultBanner");
				String current_type = preferences.getString("type_" + i, "");
				String current_target = preferences.getString("target_" + i, "all");
				Log.v("滚动图", "开始下载");
				mView3Pagers.addBanner(data, current_url, current_type, current_target);
			}
		}
		// setData runs even when no banners are saved; in that case it passes the pager the
		// still-empty list created just before initView3Pagers was called.
		mView3Pagers.setData(data);
	}

	private void getActorData() {	
		// Marks the index tab selected even on the first call at start, before any tap.
		actorRankButton.setSelected(true);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("start", "" + START);
		parameter.put("offset", "" + OFFSET);
		parameter.put("client", "android");
		parameter.put("auth_timestamp", "" + System.currentTimeMillis());

		String API = Utils.api(parameter, API_URL);
		Log.v("API", API);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, API, null, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						JSONObject data = response.getJSONObject("data");
						// total arrives as a JSON string and is parsed with Integer.parseInt;
						// info.date is read and logged.
						total = Integer.parseInt(data.getString("total"));
						JSONObject info = data.getJSONObject("info");
						date = info.getString("date");
						Log.i("DATE", date);
						JSONArray list = data.getJSONArray("list");
						// A tab tapped before the first answer sends a second request, so the
						// list is refilled rather than appended to.
						actorList.clear();
						for (int i = 0 ; i < list.length() ; i++) {
							ActorIndexRankModel actorModel = new ActorIndexRankModel();
							JSONObject currentItem = list.getJSONObject(i);
							actorModel.setPerson_id(currentItem.getString(PERSON_ID));
							actorModel.setTitle(currentItem.getString(TITLE));
							actorModel.setCurrent_index(currentItem.getString(CURRENT_INDEX));
							actorModel.setSign_num(currentItem.getString(SIGN_NUM));
							actorModel.setAvatar(currentItem.getString(AVATAR));
							actorList.add(actorModel);
						}
						// A new adapter is built for every successful answer, which also makes the
						// tab's null check fail from then on.
						adapter = new ActorIndexRankListAdapter(mActivity, actorList);
						rankList.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}			
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures only show a toast and leave the list as it was.
				Toast.makeText(mActivity, "似乎什么地方出了问题，请重试看看！", Toast.LENGTH_SHORT).show();
			}

		});

		app.addToRequestQueue(jsonRequest);
	}

	private void getCheckinData() {	
		actorRankCheckinButton.setSelected(true);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("start", "" + START);
		parameter.put("offset", "" + OFFSET);
		parameter.put("client", "android");
		parameter.put("auth_timestamp", "" + System.currentTimeMillis());

		String API = Utils.api(parameter, CHECKIN_API_URL);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, API, null, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						JSONObject data = response.getJSONObject("data");
						total = Integer.parseInt(data.getString("total"));
						JSONObject info = data.getJSONObject("info");
						date = info.getString("date");
						Log.i("DATE", date);
						JSONArray list = data.getJSONArray("list");
						// Each tap while checkinAdapter is still null queues another request, so
						// each answer refills this list instead of appending to it.
						checkinList.clear();
						for (int i = 0 ; i < list.length() ; i++) {
							ActorIndexRankModel actorModel = new ActorIndexRankModel();
							JSONObject currentItem = list.getJSONObject(i);
							actorModel.setPerson_id(currentItem.getString(PERSON_ID));
							actorModel.setTitle(currentItem.getString(TITLE));
							actorModel.setCurrent_index(currentItem.getString(CURRENT_INDEX));
							// The check-in count comes from check_sum but is stored through
							// setSign_num, the field the index list fills from sign_num, so one
							// model type and one adapter class serve both lists.
							actorModel.setSign_num(currentItem.getString("check_sum"));
							actorModel.setAvatar(currentItem.getString(AVATAR));
							checkinList.add(actorModel);
						}
						checkinAdapter = new ActorIndexRankListAdapter(mActivity, checkinList);
						// Setting a fresh adapter here makes the next tap on the check-in tab skip
						// the request and only switch visibility.
						checkinListView.setAdapter(checkinAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}			
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mActivity, "似乎什么地方出了问题，请重试看看！", Toast.LENGTH_SHORT).show();
			}

		});

		app.addToRequestQueue(jsonRequest);
	}
}
