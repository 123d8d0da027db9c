/*
 * Shows the signed-in user's profile area with two tabbed lists, a check-in ranking and a follow
 * list, each filled from a JSON GET request. onActivityCreated reads the user id, name and avatar
 * from the login preferences and looks up the views, and onResume then selects the check-in tab,
 * loads it and wires both tab buttons. Each loader builds its list adapter on the first successful
 * response, wrapping a list field it keeps. Later loads clear and refill that same list and notify
 * the adapter. Requests go to app.addToRequestQueue, and both loaders send the same START and
 * OFFSET paging values.
 */
package com.daltanex.xunyi.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.adapters.FollowListAdapter;
import com.daltanex.xunyi.adapters.StarCheckinRankAdapter;
import com.daltanex.xunyi.models.ActorCheckinRankModel;
import com.daltanex.xunyi.models.ActorIndexRankModel;
import com.daltanex.xunyi.utils.CircleImageView;
import com.daltanex.xunyi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WodeFragment extends Fragment {
	
	/**
	 * Name of the private preferences file from which onActivityCreated reads the stored user id,
	 * name and avatar URL.
	 */
	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	
	private ActionBar actionBar;
	/**
	 * Paging values sent as start and offset with both requests; nothing in this class changes
	 * them, so every load asks for the same page, with start 1 and offset 40.
	 */
	private int START = 1;
	private int OFFSET = 40;
	private ListView followListView;
	public ListView checkinListView;
	private TextView checkinButton,followButton,userSignature;
	private CircleImageView userAvatar;
	private String user_avatar;
	/**
	 * Read once in onActivityCreated; it is 0 when no uid is stored, and it is sent as the user_id
	 * parameter of both requests.
	 */
	private int user_id;
	SharedPreferences preferences;
	
	private XunyiApplication app;

	public static final String FRAGMENT_NAME = "wodeFragment";
    public static final String FOLLOW_API_URL = "http://appapi.example/user/attentionpersonlist";
    public static final String CHECKIN_API_URL = "http://appapi.example/user/SignRecord";
    /**
     * Keys read from the JSON responses; DATA holds an array directly for check-in, but for the
     * follow list it holds an object whose LIST field has the rows.
     */
    public static final String DATA = "data";
    public static final String LIST = "list";
    public static final String AVATAR = "avatar";
    public static final String PERSON_ID = "person_id";
    public static final String CURRENT_INDEX = "current_index";
    public static final String TITLE = "title";
    public static final String CURRENT_RANK = "current_rank";
    public static final String SIGN_NUM = "sign_num";
    public static final String STATUS = "status";
    
    /**
     * Backing list handed to checkinAdapter; it is cleared and refilled in place so the adapter
     * keeps reading the same object.
     */
    private ArrayList<ActorCheckinRankModel> mList;
    private ArrayList<ActorCheckinRankModel> checkinList;
    private StarCheckinRankAdapter checkinAdapter;
    private ArrayList<ActorIndexRankModel> starList;
    private ArrayList<ActorIndexRankModel> followList;
    private FollowListAdapter followAdapter;
    private ImageLoader imageLoader;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root is not attached here and its layout params are
		// not taken from container.
		return inflater.inflate(R.layout.fragment_wode, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = XunyiApplication.getInstance();
		preferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		user_id = preferences.getInt("current_user_uid", 0);
		user_avatar = preferences.getString("current_user_avatar", "");

		// Views are found through the activity, which works here because by onActivityCreated the
		// fragment's inflated view is part of the activity's hierarchy.
		userSignature = (TextView)getActivity().findViewById(R.id.user_center_signature);
		userSignature.setText(preferences.getString("current_user_name", ""));

		userAvatar = (CircleImageView)getActivity().findViewById(R.id.user_center_avatar);
		imageLoader.displayImage(user_avatar, userAvatar);
		
		followListView = (ListView)getActivity().findViewById(R.id.user_center_follow_list);
		checkinListView = (ListView)getActivity().findViewById(R.id.user_center_checkin_list);
		checkinButton = (TextView)getActivity().findViewById(R.id.user_center_checkin_button);
		followButton = (TextView)getActivity().findViewById(R.id.user_center_follow_button);
		// Both lists must exist before onResume sends a request, since the response handlers clear
		// and fill them and the adapters wrap them.
		mList = new ArrayList<ActorCheckinRankModel>();
		starList = new ArrayList<ActorIndexRankModel>();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume resets to the check-in tab and re-requests its data; the click listeners
		// are set again each time, replacing the earlier ones.
		checkinButton.setSelected(true);
		followButton.setSelected(false);
		this.getCheckinData();
		followListView.setVisibility(View.GONE);
		checkinListView.setVisibility(View.VISIBLE);
		checkinButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is only queued here, so the list is shown at once and its rows
				// change when the response arrives.
				checkinButton.setSelected(true);
				followButton.setSelected(false);
				getCheckinData();
				followListView.setVisibility(View.GONE);
				checkinListView.setVisibility(View.VISIBLE);
				
			}
		});
		followButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				followButton.setSelected(true);
				checkinButton.setSelected(false);
				getFollowData();
				checkinListView.setVisibility(View.GONE);
				followListView.setVisibility(View.VISIBLE);
			}
		});

	}

	private void getCheckinData() {
		// The adapter doubles as the "first load done" flag. While it is null, a response builds
		// it around mList. Once set, later calls only refill mList and notify it. Two taps before
		// the first response both take this branch, so each response replaces the rows in mList.
		if(checkinAdapter==null){
			
			// All query values are strings; auth_timestamp is the current time in milliseconds, so
			// each request URL differs from the last.
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", user_id+"");
			map.put("start", START+"");
			map.put("offset", OFFSET+"");
			map.put("client", "android");
			map.put("auth_timestamp", System.currentTimeMillis()+"");

			// Utils.api combines the parameter map with the base URL into the address that is
			// requested.
			String api = Utils.api(map, CHECKIN_API_URL);

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, api, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// getString throws JSONException if status is absent; any value
								// other than ok skips parsing, so no adapter is built on this
								// path.
								String status = response.getString(WodeFragment.STATUS);
								if(status.equals("ok")){
									JSONArray list = response.getJSONArray(DATA);
									mList.clear();
									for (int i = 0; i < list.length(); i++) {
										ActorCheckinRankModel model = new ActorCheckinRankModel();
										// If a JSONException stops the loop partway, mList keeps
										// the rows parsed so far but no adapter is made, so
										// nothing shows until a later load succeeds.
										JSONObject j = list.getJSONObject(i);
										model.setPerson_id(Integer.parseInt(j
												.getString(WodeFragment.PERSON_ID)));
										model.setTitle(j.getString(WodeFragment.TITLE));
										model.setCheck_sum(Integer.parseInt(j
												.getString(WodeFragment.SIGN_NUM)));
										model.setAvatar(j.getString(WodeFragment.AVATAR));
										// checked arrives as a string; a value other than true or
										// false leaves the model's flag at its default.
										String tmp = j.getString("checked");
										if("true".equals(tmp)){
											model.setChecked(true);
										}else if("false".equals(tmp)){
											model.setChecked(false);
										}
										mList.add(model);
									}
									Log.i("ACTORLIST_COUNT", mList.size()+"");
									// Built only after mList is filled; from here on
									// getCheckinData takes the refill branch.
									checkinAdapter = new StarCheckinRankAdapter(
											getActivity(), mList, FRAGMENT_NAME);
									checkinListView.setAdapter(checkinAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						// An empty handler: on a failed request the list keeps whatever it last
						// showed.
						@Override
						public void onErrorResponse(VolleyError volleyError) {

						}
					});
			app.addToRequestQueue(jsonRequest);

		}else{
			// Same request as the first load; only the response handling differs.
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", user_id+"");
			map.put("start", START+"");
			map.put("offset", OFFSET+"");
			map.put("client", "android");
			map.put("auth_timestamp", System.currentTimeMillis()+"");

			String api = Utils.api(map, CHECKIN_API_URL);

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, api, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String status = response.getString(WodeFragment.STATUS);
								if(status.equals("ok")){
									JSONArray list = response.getJSONArray(DATA);
									// the same first page is fetched again, so replace the old entries
									mList.clear();
									for (int i = 0; i < list.length(); i++) {
										ActorCheckinRankModel model = new ActorCheckinRankModel();
										JSONObject j = list.getJSONObject(i);
										model.setPerson_id(Integer.parseInt(j
												.getString(WodeFragment.PERSON_ID)));
										model.setTitle(j.getString(WodeFragment.TITLE));
										model.setCheck_sum(Integer.parseInt(j
												.getString(WodeFragment.SIGN_NUM)));
										model.setAvatar(j.getString(WodeFragment.AVATAR));
										String tmp = j.getString("checked");
										if("true".equals(tmp)){
											model.setChecked(true);
										}else if("false".equals(tmp)){
											model.setChecked(false);
										}
										mList.add(model);
									}
									Log.i("ACTORLIST_COUNT", mList.size()+"");
									// Needed because mList was changed in place; without it the
									// ListView keeps drawing the old rows.
									checkinAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {

						}
					});
			app.addToRequestQueue(jsonRequest);
			
		}
	}

	/**
	 * Same two-branch pattern as getCheckinData, keyed on followAdapter and filling starList from
	 * the follow list endpoint.
	 */
	private void getFollowData() {

		if(followAdapter==null){
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", user_id+"");
			map.put("start", START+"");
			map.put("offset", OFFSET+"");
			map.put("client", "android");
			map.put("auth_timestamp", System.currentTimeMillis()+"");

			String api = Utils.api(map, FOLLOW_API_URL);

			Log.e("关注列表API", api);

			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, api,
	                null, new Response.Listener<JSONObject>() {

	            @Override
	            public void onResponse(JSONObject response) {
					try {
						String status = response.getString(STATUS);
						if ("ok".equals(status)) {
				            // Unlike the check-in response, data here is an object, and its list
				            // field holds the rows.
				            JSONObject data = response.getJSONObject(DATA);
				            JSONArray stars_list = data.getJSONArray(LIST);
				            starList.clear();
				            for (int i = 0; i < stars_list.length(); i++) {
				                ActorIndexRankModel model = new ActorIndexRankModel();
				                JSONObject j = stars_list.getJSONObject(i);
				                model.setAvatar(j.getString(AVATAR));
				                // In this model person_id and the other fields stay strings,
				                // whereas the check-in model parses person_id and sign_num to
				                // ints.
				                model.setPerson_id(j.getString(PERSON_ID));
				                model.setCurrent_index(j.getString(CURRENT_INDEX));
				                model.setTitle(j.getString(TITLE));
				                model.setCurrent_rank(j.getString(CURRENT_RANK));
				                starList.add(model);
				            }

			                followAdapter = new FollowListAdapter(
			                        getActivity(), starList);
			                followListView.setAdapter(followAdapter);
			                // Multiple-choice mode is set only here, together with the adapter;
			                // later refills keep it because the ListView is not reset.
			                followListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	        }, new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError arg0) {

	            }
	        });

			app.addToRequestQueue(jsonRequest);
			
		}else{
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", user_id+"");
			map.put("start", START+"");
			map.put("offset", OFFSET+"");
			map.put("client", "android");
			map.put("auth_timestamp", System.currentTimeMillis()+"");

			String api = Utils.api(map, FOLLOW_API_URL);

			Log.e("关注列表API", api);

			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, api,
	                null, new Response.Listener<JSONObject>() {

	            @Override
	            public void onResponse(JSONObject response) {
					try {
						String status = response.getString(STATUS);
						if ("ok".equals(status)) {
				            JSONObject data = response.getJSONObject(DATA);
				            JSONArray stars_list = data.getJSONArray(LIST);
				            // the same first page is fetched again, so replace the old entries
				            starList.clear();
				            for (int i = 0; i < stars_list.length(); i++) {
				                ActorIndexRankModel model = new ActorIndexRankModel();
				                JSONObject j = stars_list.getJSONObject(i);
				                model.setAvatar(j.getString(AVATAR));
				                model.setPerson_id(j.getString(PERSON_ID));
				                model.setCurrent_index(j.getString(CURRENT_INDEX));
				                model.setTitle(j.getString(TITLE));
				                model.setCurrent_rank(j.getString(CURRENT_RANK));
				                starList.add(model);
				            }
				            // starList was refilled in place, so the existing adapter only needs
				            // to be told its data changed.
				            followAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	        }, new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError arg0) {

	            }
	        });

			app.addToRequestQueue(jsonRequest);
			
		}
		
	}

}
