/*
 * Shows a ranked list of teleplays for one of four time periods, chosen with four image buttons.
 * onActivityCreated sets up the application handle, the host activity and an empty list. onResume
 * then looks up the views in the host activity, wires the buttons, resets the choice to the
 * yesterday button and calls getData. getData queues a tagged Volley GET whose success handler
 * parses the JSON list into mList: the first answer creates the adapter, and later answers refill
 * the same list. onClick only changes current_type and the selected button before calling getData
 * again.
 */
package com.daltanex.xunyi.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.adapters.TeleplayIndexRankAdapter;
import com.daltanex.xunyi.models.TeleplayIndexRankModel;
import com.daltanex.xunyi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JujiFragment extends Fragment implements View.OnClickListener{
	/**
	 * START and OFFSET are sent unchanged as the start and offset parameters of every request, so
	 * only current_type and the timestamp differ between requests.
	 */
	private static final int START = 1;
	private static final int OFFSET = 30;
	private static final String HISTORY = "6month";
	private static final String YESTERDAY = "";
	private static final String SEVENDAYS = "7day";
	private static final String THIRTYDAYS = "30day";
	/**
	 * The period sent as the type parameter; it is set to one of the four constants before each
	 * getData call, either by onResume or by onClick.
	 */
	private String current_type = "";
	private ListView teleplayList;
	private ImageView teleplay_history, teleplay_yesterday, teleplay_7days, teleplay_30days;
	private Activity mActivity;
	public static final String API_URL = "http://appapi.ratings.example/teleplay/playnumList";
	public static final String TITLE = "title";
	public static final String SINGLE_PLAY_NUM = "single_play_num";
	public static final String TELEPLAY_ID = "teleplay_id";
	public static final String LIST_IMG = "list_img";
	private XunyiApplication app;
	private TeleplayIndexRankAdapter adapter;
	private TextView play_num, title;
	private ArrayList<TeleplayIndexRankModel> mList;
	
	@Override
	public  View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and its views are not read from the returned
		// view but looked up later through the host activity.
		return inflater.inflate(R.layout.fragment_teleplay, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// findViewById on the activity searches its whole hierarchy, which by resume includes this
		// fragment's layout; mActivity is set in onActivityCreated, which the lifecycle runs
		// before onResume.
		teleplayList = (ListView)mActivity.findViewById(R.id.teleplay_list);
		teleplay_yesterday = (ImageView)mActivity.findViewById(R.id.teleplay_yesterday);
		teleplay_7days = (ImageView)mActivity.findViewById(R.id.teleplay_7days);
		teleplay_30days = (ImageView)mActivity.findViewById(R.id.teleplay_30days);
		teleplay_history = (ImageView)mActivity.findViewById(R.id.teleplay_history);
	
		teleplay_yesterday.setOnClickListener(this);
		teleplay_7days.setOnClickListener(this);
		teleplay_30days.setOnClickListener(this);
		teleplay_history.setOnClickListener(this);
		
		// Every resume resets the period to the yesterday button and issues a new request, so a
		// period chosen before a pause is not kept.
		clearSelection();
		current_type = YESTERDAY;		
		teleplay_yesterday.setSelected(true);
		getData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = XunyiApplication.getInstance();
		mActivity = getActivity();
		mList = new ArrayList<TeleplayIndexRankModel>();
		// a new view gets a new adapter around the new list
		adapter = null;
	}
	
	/**
	 * Clears all four buttons so that only the one each caller selects next stays marked.
	 */
	private void clearSelection(){
		teleplay_yesterday.setSelected(false);
		teleplay_7days.setSelected(false);
		teleplay_30days.setSelected(false);
		teleplay_history.setSelected(false);
	}
	
	public void getData() {	
		// 切换时间段时取消上一次尚未返回的请求
		app.cancelPendingRequests("teleplay_rank");
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("start", "" + START);
		parameter.put("offset", "" + OFFSET);
		parameter.put("type", current_type);
		parameter.put("client", "android");
		parameter.put("auth_timestamp", "" + System.currentTimeMillis());
		
		// The current time in milliseconds goes in as a decimal string; Utils.api turns the
		// parameter map and API_URL into the final request URL.
		String API = Utils.api(parameter, API_URL);
		Log.v("NEWAPI", API);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, API, null, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("JSON", response.toString());
				try {
					// A status other than ok is ignored and leaves the list as it was; a missing
					// key throws JSONException, which is only printed.
					if (response.getString("status").equals("ok")) {
						JSONObject data = response.getJSONObject("data");
						JSONObject info = data.getJSONObject("info");
						JSONArray list = data.getJSONArray("list");
						// The first successful answer builds the adapter from mList; later answers
						// clear and refill that same list object and only notify the adapter, so
						// the ListView keeps the adapter it already has.
						if (adapter == null) {
							for (int i = 0 ; i < list.length() ; i++) {
								TeleplayIndexRankModel teleplayModel = new TeleplayIndexRankModel();
								JSONObject currentModel = list.getJSONObject(i);
								teleplayModel.setTitle(currentModel.getString(TITLE));
								// Both numbers arrive as JSON strings and are parsed here, so
								// "12345" becomes 12345L for play_num.
								teleplayModel.setPlay_num(Long.parseLong(currentModel.getString(SINGLE_PLAY_NUM)));
								teleplayModel.setTeleplay_id(Integer.parseInt(currentModel.getString(TELEPLAY_ID)));
								mList.add(teleplayModel);
							}
							Log.i("ACTORLIST_COUNT", "" + mList.size());
							adapter = new TeleplayIndexRankAdapter(mActivity, mList);
							teleplayList.setAdapter(adapter);
						} else {
							mList.clear();
							for (int i = 0 ; i < list.length() ; i++) {
								TeleplayIndexRankModel teleplayModel = new TeleplayIndexRankModel();
								JSONObject currentModel = list.getJSONObject(i);
								teleplayModel.setTitle(currentModel.getString(TITLE));
								teleplayModel.setPlay_num(Long.parseLong(currentModel.getString(SINGLE_PLAY_NUM)));
								teleplayModel.setTeleplay_id(Integer.parseInt(currentModel.getString(TELEPLAY_ID)));
								mList.add(teleplayModel);
							}
							Log.i("ACTORLIST_COUNT", "" + mList.size());
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}			
		}, 
		new Response.ErrorListener() {

			// Network errors do nothing, so the rows from the previous answer stay on screen.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
		});
		
		// The tag must equal the one cancelled at the start of getData; otherwise a slower answer
		// for an earlier period could still arrive and replace the list.
		app.addToRequestQueue(jsonRequest, "teleplay_rank");
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		// Each case marks its button and stores its period before fetching; any other id does
		// nothing.
		switch(v.getId()){
		case R.id.teleplay_yesterday:
			clearSelection();
			current_type = JujiFragment.YESTERDAY;
			teleplay_yesterday.setSelected(true);
			getData();
			break;
		case R.id.teleplay_7days:
			clearSelection();
			current_type = JujiFragment.SEVENDAYS;
			teleplay_7days.setSelected(true);
			getData();
			break;
		case R.id.teleplay_30days:
			clearSelection();
			current_type = JujiFragment.THIRTYDAYS;
			teleplay_30days.setSelected(true);
			getData();
			break;
		case R.id.teleplay_history:
			clearSelection();
			current_type = JujiFragment.HISTORY;
			teleplay_history.setSelected(true);
			getData();
			break;
		}		
	}
	
}
