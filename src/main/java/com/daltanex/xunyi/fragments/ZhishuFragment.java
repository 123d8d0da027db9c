/*
 * Shows a paged ranking of actors' index values for one of four time windows, fetched as JSON with
 * Volley and shown in a ListView with a load-more footer. onActivityCreated must run before
 * onResume, because it reads the stored user id and binds the views and footer that every later
 * step uses. Each resume, and each tap on a window button, highlights that button, cancels pending
 * requests tagged "zhishu_rank" and reloads the first 50 rows into the shared actorList. The
 * footer button appends the next 50 rows after a delay. For a logged-in user, a separate request
 * fills followList, which every row parser checks to set the row's followed flag.
 */
package com.daltanex.xunyi.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.adapters.ActorIndexRankListAdapter;
import com.daltanex.xunyi.models.ActorIndexRankModel;
import com.daltanex.xunyi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhishuFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Row count reported by the latest rank response; onScroll compares it with the list's item
	 * count to decide when everything is loaded.
	 */
	private int total;
	/**
	 * Position of the last visible list item, recomputed on every scroll; for example, first
	 * visible 8 with 10 visible gives 17.
	 */
	private int lastVisibleIndex;

	private ListView rankList;
	private View loadMoreView;
	private TextView loadMoreBtn;
	private ImageView loadMoreImage;
	private ProgressBar loadMoreProgress;
	private Handler handler;
	
	/**
	 * Set and logged by both rank parsers from the response's info object.
	 */
	private String date;
	
	/**
	 * 0 is the preference default and means no user; the follow list is then never requested and
	 * every row is marked unfollowed.
	 */
	private int user_id;
	/**
	 * Page size sent as "offset". START is 1-based, so after one full page the next request starts
	 * at 51.
	 */
	private static final int OFFSET = 50;
	private static final int START = 1;
	/**
	 * Values sent as the "type" parameter, one per window button.
	 */
	private static final String YESTERDAY = "";
	private static final String SEVENDAYS = "7day";
	private static final String THREEMONTHS = "3month";
	private static final String HISTORY = "6month";
	/**
	 * Type of the ranking currently shown; loadMoreData sends it so that appended pages come from
	 * the same window.
	 */
	private String current_type = "";
	
	public static final String FOLLOW_API_URL = "http://api.example/user/attentionpersonlist";
	public static final String TITLE = "title";
	public static final String CURRENT_INDEX = "current_index";
	public static final String SIGN_NUM = "sign_num";
	public static final String AVATAR = "avatar";
	public static final String PERSON_ID = "person_id";
	public static final String ADD_UP_VALUE = "add_up_value";
	
	/**
	 * Read from a string resource in onResume, before any rank request is built.
	 */
	private String API_URL;

	private Activity mActivity;
	private ImageView yesterday_rank;
	private ImageView seven_days_rank;
	private ImageView thirty_days_rank;
	private ImageView history_rank;

	/**
	 * The single list the adapter is built on. Later responses clear or append to this same
	 * instance and then notify the adapter.
	 */
	private ArrayList<ActorIndexRankModel> actorList;
	private ActorIndexRankListAdapter adapter;
	
	private ImageLoader imageLoader;
	
	/**
	 * Holds Integer person ids; callers pass Integer.parseInt of the JSON string ids, so lookups
	 * match by Integer equality.
	 */
	private List followList;
	
	SharedPreferences preferences;
	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	private static final String SHAREDPREFERENCES_FOLLOW = "follow_pref";
	private static final String SHAREDPREFERENCES_BANNER = "banner_pref";

	private XunyiApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the child views are looked up through the activity in
		// onActivityCreated instead.
		return inflater.inflate(R.layout.fragment_xunyi_zhishu, null);
	}

	/**
	 * Reloads the yesterday ranking on every resume. The views and fields it uses must already be
	 * set by onActivityCreated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		yesterday_rank.setOnClickListener(this);
		seven_days_rank.setOnClickListener(this);
		thirty_days_rank.setOnClickListener(this);
		history_rank.setOnClickListener(this);

		API_URL = mActivity.getResources().getString(R.string.actor_index_rank_api);

		// The follow list and the rank list are both requested asynchronously, so either can
		// return first; both parsers handle that order.
		if (user_id != 0) {
			getUserFollowList();
		}

		clearSelection();
		current_type = YESTERDAY;
		getActorData(current_type);
		yesterday_rank.setSelected(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = XunyiApplication.getInstance();
		preferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_LOGIN,Context.MODE_PRIVATE);
		// Missing login data yields 0, the no-user value.
		user_id = preferences.getInt("current_user_uid", 0);
		mActivity = getActivity();
		imageLoader = ImageLoader.getInstance();
		followList = new ArrayList();
		yesterday_rank = (ImageView) mActivity.findViewById(R.id.zhishu_yesterday);
		seven_days_rank = (ImageView) mActivity.findViewById(R.id.zhishu_7days);
		thirty_days_rank = (ImageView) mActivity.findViewById(R.id.zhishu_30days);
		history_rank = (ImageView) mActivity.findViewById(R.id.zhishu_history);
		rankList = (ListView) mActivity.findViewById(R.id.zhishu_rank_list);
		actorList = new ArrayList<ActorIndexRankModel>();
		
		// The footer is inflated once and reused: onScroll removes it and getActorData adds it
		// back.
		loadMoreView = mActivity.getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreBtn = (TextView)loadMoreView.findViewById(R.id.load_more);         
        loadMoreImage=(ImageView)loadMoreView.findViewById(R.id.load_more_img);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressbar_load_more);
        handler = new Handler();
		rankList.addFooterView(loadMoreView);
        rankList.setOnScrollListener(this);
        // Swaps the button for the progress bar, then after 2000 ms queues the next page and
        // restores the button. The button comes back as soon as the request is queued, not when
        // its response arrives.
        loadMoreBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreBtn.setVisibility(View.GONE);
                loadMoreImage.setVisibility(View.GONE);
                 
        
                //using a handler, wait 2 seconds before loading more data 
                //so you can see the animation on the progressbar
                handler.postDelayed(new Runnable() {
                    
                    public void run() {
                         
                        loadMoreData();
                         
                        loadMoreBtn.setVisibility(View.VISIBLE);
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreImage.setVisibility(View.VISIBLE);
                    }  
                },2000);  
            }
        });
	}

	/**
	 * Always fetches rows from START for OFFSET rows; for example, type "7day" gives start=1 and
	 * offset=50.
	 */
	private void getActorData(String type) {
		// 切换榜单时取消上一榜单尚未返回的请求
		app.cancelPendingRequests("zhishu_rank");
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("start", START + "");
		map.put("offset", OFFSET + "");
		map.put("client", "android");
		// The current time in milliseconds is added to the parameters that Utils.api combines with
		// API_URL.
		map.put("auth_timestamp", System.currentTimeMillis() + "");
		String api = Utils.api(map, API_URL);
		Log.v("API", api);

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String status = response.getString("status");
							if (status.equals("ok")) {
								JSONObject data = response.getJSONObject("data");
								total = Integer.parseInt(data.getString("total"));
								JSONObject info = data.getJSONObject("info");
								date = info.getString("date");
								Log.i("DATE", date);
								JSONArray list = data.getJSONArray("list");
								// A new first page may have more rows than the last ranking, so
								// the footer that onScroll removed is put back.
								if (rankList.getFooterViewsCount() == 0) {
									rankList.addFooterView(loadMoreView);
								}
								// The first successful response creates the adapter on actorList.
								// Later ones clear and refill the same list, so a new window
								// replaces rows instead of appending.
								if(adapter ==null){
									for (int i = 0; i < list.length(); i++) {
										ActorIndexRankModel model = new ActorIndexRankModel();
										JSONObject j = list.getJSONObject(i);
										model.setPerson_id(j.getString("person_id"));
										model.setTitle(j.getString("title"));
										model.setCurrent_index(j
												.getString("current_index"));
										model.setSign_num(j.getString("sign_num"));
										model.setAvatar(j.getString("avatar"));
										
										// Follow state is read from followList when the response
										// is parsed. That list is filled by a separate
										// asynchronous request, which marks the rows parsed before
										// it finishes when it arrives.
										if (user_id != 0) {
											// Rows get their follow mark only if followList has
											// already arrived; otherwise getUserFollowList marks
											// them later.
											if(followList.contains(Integer.parseInt(j.getString("person_id")))){
												model.setFollowed(true);
											}else{
												model.setFollowed(false);
											}
										}else{
											model.setFollowed(false);
										}
										
										actorList.add(model);
									}
									adapter = new ActorIndexRankListAdapter(mActivity,	actorList);
									rankList.setAdapter(adapter);
								}else{
									// The list must be emptied before refilling, or the new
									// ranking would be appended below the old one.
									actorList.clear();
									for (int i = 0; i < list.length(); i++) {
										ActorIndexRankModel model = new ActorIndexRankModel();
										JSONObject j = list.getJSONObject(i);
										model.setPerson_id(j.getString("person_id"));
										model.setTitle(j.getString("title"));
										model.setCurrent_index(j.getString("current_index"));
										model.setSign_num(j.getString("sign_num"));
										model.setAvatar(j.getString("avatar"));
										
										if (user_id != 0) {
											if(followList.contains(Integer.parseInt(j.getString("person_id")))){
												model.setFollowed(true);
											}else{
												model.setFollowed(false);
											}
										}else{
											model.setFollowed(false);
										}
										
										actorList.add(model);
									}
									adapter.notifyDataSetChanged();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// On network failure nothing changes and the previous rows stay shown.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// The tag lets the next getActorData call cancel this request if it has not returned yet.
		app.addToRequestQueue(jsonRequest, "zhishu_rank");
	}

	/**
	 * Each window button runs the same four steps: clear the highlights, record the type for
	 * load-more, highlight itself and fetch page one. Other view ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhishu_yesterday:
			clearSelection();
			current_type = YESTERDAY;
			yesterday_rank.setSelected(true);
			getActorData(YESTERDAY);
			break;
		case R.id.zhishu_7days:
			clearSelection();
			current_type = SEVENDAYS;
			seven_days_rank.setSelected(true);
			getActorData(SEVENDAYS);
			break;
		case R.id.zhishu_30days:
			clearSelection();
			current_type = THREEMONTHS;
			thirty_days_rank.setSelected(true);
			getActorData(THREEMONTHS);
			break;
		case R.id.zhishu_history:
			clearSelection();
			current_type = HISTORY;
			history_rank.setSelected(true);
			getActorData(HISTORY);
			break;
		default:
			break;
		}
	}

	/**
	 * Unhighlights all four window buttons so that only the one set next stays selected.
	 */
	private void clearSelection() {
		thirty_days_rank.setSelected(false);
		yesterday_rank.setSelected(false);
		seven_days_rank.setSelected(false);
		history_rank.setSelected(false);
	}
	
	/**
	 * Fetches up to 300 followed persons in a single page and adds their ids to followList.
	 */
	private void getUserFollowList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", "" + user_id);
		map.put("start", "1");
		map.put("offset", "300");
		map.put("client", "android");
		map.put("auth_timestamp", System.currentTimeMillis() + "");
		String api = Utils.api(map, FOLLOW_API_URL);
		Log.e("关注列表API", api);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET,api, null,
					new Response.Listener<JSONObject>() {
			           @Override
			           public void onResponse(JSONObject response) {
			        	   try {
			        		   String status = response.getString("status");
			        		   if("ok".equals(status)){
			        			   JSONObject data = response.getJSONObject("data"); 
			        			   JSONArray stars_list = data.getJSONArray("list");
			        			   for(int i = 0 ; i<stars_list.length(); i++){
			        				   JSONObject j= stars_list.getJSONObject(i);
			        				   followList.add(Integer.parseInt(j.getString("person_id")));
			        			   }
			        			   // rows already shown get their follow marks
			        			   for (ActorIndexRankModel model : actorList) {
			        				   if (followList.contains(Integer.parseInt(model.getPerson_id()))) {
			        					   model.setFollowed(true);
			        				   }
			        			   }
			        			   if (adapter != null) {
			        				   adapter.notifyDataSetChanged();
			        			   }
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
			// Queued without the "zhishu_rank" tag, so switching windows does not cancel it.
			app.addToRequestQueue(jsonRequest);
	}
	
	/**
	 * Continues after the rows already loaded. With 50 rows, start is 51 and offset 50, which
	 * fetches rows 51 to 100 of current_type.
	 */
	private void loadMoreData(){                   
	       int count=adapter.getCount();
	       Map<String, String> map = new HashMap<String, String>();
			map.put("type", current_type);
			map.put("start", "" + (count+1));
			map.put("offset", "" + OFFSET);
			map.put("client", "android");
			map.put("auth_timestamp", System.currentTimeMillis() + "");
			String api = Utils.api(map, API_URL);
	       metaLoadData(api);                                           
	} 
	 
	/**
	 * Parses the same response shape as getActorData but appends to actorList instead of replacing
	 * it.
	 */
	private void metaLoadData(String url){
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String status = response.getString("status");
							if (status.equals("ok")) {
								JSONObject data = response.getJSONObject("data");
								// Refreshes total so that onScroll checks against the latest
								// count.
								total = Integer.parseInt(data.getString("total"));
								JSONObject info = data.getJSONObject("info");
								date = info.getString("date");
								Log.i("DATE", date);
								JSONArray list = data.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									ActorIndexRankModel model = new ActorIndexRankModel();
									JSONObject j = list.getJSONObject(i);
									model.setPerson_id(j.getString("person_id"));
									model.setTitle(j.getString("title"));
									model.setCurrent_index(j.getString("current_index"));
									model.setSign_num(j.getString("sign_num"));
									model.setAvatar(j.getString("avatar"));
							
									 if (user_id != 0) {
										if(followList.contains(Integer.parseInt(j.getString("person_id")))){
											model.setFollowed(true);
										}else{
											model.setFollowed(false);
										}
									}else{
										model.setFollowed(false);
									}
									actorList.add(model);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Shares the rank tag, so a window switch cancels a pending load-more page before it can
		// append to the new ranking.
		app.addToRequestQueue(jsonRequest, "zhishu_rank");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. For example, with total 120 and all 120 rows loaded,
		// the count is 121, so the footer is removed and the toast is shown.
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
		// all items plus the footer are in the list: nothing more to load
		if(totalItemCount==total+1){
			rankList.removeFooterView(loadMoreView);
			Toast.makeText(mActivity, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
		}
	}

}
