/*
 * Shows a banner carousel built from saved preferences and a paged list of recommended news items
 * fetched with Volley. onActivityCreated wires the list, adds a hidden load-more footer and fills
 * the carousel. Every onResume then clears the list and requests page 1 again. A successful
 * response appends the parsed items, binds or refreshes the adapter and, while pages remain, arms
 * the footer button. After a 2-second delay, that button requests the next page through
 * loadMoreData and metaLoadData. PAGE_NO is static, so all instances share one page counter.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.adapters.JuyouliaoAdapter;
import com.daltanex.xunyi.models.JuyouliaoModel;
import com.daltanex.xunyi.utils.Utils;
import com.daltanex.xunyi.utils.View3PagerData;
import com.daltanex.xunyi.utils.View3Pagers;
import com.daltanex.xunyi.utils.XunyiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页 Fragment，包括 View3Pagers 轮播图和 JuyouliaoList 列表
 */
public class FaxianFragment extends Fragment {
	/**
	 * PAGE_NO holds the last page loaded, and loadMoreData asks for PAGE_NO + 1.
	 */
	private static int PAGE_NO = 1;
	private static int PAGE_SIZE = 20;
	private static final String NEWS_LIST_URL = "http://api.newsapp.example/news/list";
	private static final String SHAREDPREFERENCES_BANNER = "banner_pref";
	
	private Activity mActivity;
	private View3Pagers mView3Pagers;
	private JuyouliaoAdapter juyouliaoAdapter;
	private XunyiListView juyouliaoList;
	private ArrayList<JuyouliaoModel> juyouliaoDataList;
	private TextView loadMoreBtn;
	private ImageView loadMoreImage;
	private ProgressBar loadMoreProgress;
	private XunyiApplication app;
	private ImageLoader imageLoader;
	
	private ArrayList<View3PagerData> data;
	
	/**
	 * JSON field names read from each item in the response's data.list array.
	 */
	private static final String HAS_IMAGE = "has_image";
	private static final String TITLE = "title";
	private static final String USER_ID = "user_id";
	private static final String NEWS_ID = "news_id";
	private static final String LIKE = "count_like";
	private static final String COMMENT = "count_comment";
	private static final String NICK_NAME = "nickname";
	private static final String INTRO = "intro";
	private static final String DATE = "release_time";
	private View loadMoreView;


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_faxian, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh list on every resume drops earlier items, so the page 1 reload does not append
		// duplicates of rows already shown.
		juyouliaoDataList = new ArrayList<JuyouliaoModel>();
		initJuyouliaoList();	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = XunyiApplication.getInstance();
		mActivity = getActivity();
		imageLoader = ImageLoader.getInstance();
		juyouliaoList = (XunyiListView) mActivity.findViewById(R.id.juyouliao_list);
		loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer starts hidden and is shown only once a response reports page_current below
		// page_total.
		loadMoreView.setVisibility(View.GONE);
		loadMoreBtn = (TextView) loadMoreView.findViewById(R.id.load_more);
		loadMoreImage = (ImageView) loadMoreView.findViewById(R.id.load_more_img);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressbar_load_more);
		// The handler binds to the thread running onActivityCreated, the main thread, so the
		// delayed load-more runnables run on the UI thread.
		handler = new Handler();
		juyouliaoList.addFooterView(loadMoreView);
		data = new ArrayList<View3PagerData>();
		initView3Pagers();	//	初始化轮播图
	}
	
	private void initView3Pagers() {
		mView3Pagers = (View3Pagers) mActivity.findViewById(R.id.widget);
		SharedPreferences sp = getActivity().getSharedPreferences(SHAREDPREFERENCES_BANNER, Context.MODE_PRIVATE);
		// The saved count drives the reads: a total of 3 reads banner_0 to banner_2 with their
		// type_ and target_ keys. A total of 0 or a missing total adds nothing, and setData still
		// receives the empty list.
		int banner_total = sp.getInt("total", 0);
		if(banner_total > 0){
			for(int i=0;i<banner_total;++i){
				// Missing entries fall back to "defaultBanner", an empty type and "all" as the
				// target.
				String url = sp.getString("banner_" + i, "defaultBanner");
				String type = sp.getString("type_" + i, "");
				String target = sp.getString("target_" + i, "all");
				mView3Pagers.addBanner(data, url, type, target);
			}
		}
		mView3Pagers.setData(data);
	}

	/**
	 * The latest page_total and page_current from the server, overwritten by every successful
	 * response.
	 */
	private int page_total;
	private int page_current;
	private Handler handler;
	
	
	private void initJuyouliaoList(){
		// 重新加载时从第一页开始
		PAGE_NO = 1;
		// The map is final because the load-more click handlers capture it. loadMoreData later
		// changes its page_no and timestamp in place, so this one map serves every later page
		// request.
		final Map<String, String> param = new HashMap<String, String>();
		param.put("client", "android");
		param.put("type", "recommend");
		param.put("page_no", PAGE_NO+"");
		param.put("page_size", PAGE_SIZE+"");
		param.put("auth_timestamp", System.currentTimeMillis()+"");
		// The full map and the base URL are handed to Utils.api to build the request URL, with the
		// current time included on every request.
		String api = Utils.api(param, NEWS_LIST_URL);
		Log.e("Juyouliao_api", api);
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				api, 
				null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String str = response.getString("status");
							// Any status other than "ok" is ignored without notice: no items, no
							// footer change and no message.
							if ("ok".equals(str)) {
								// 取 data
								JSONObject data = response.getJSONObject("data");
								// 总页数
								page_total = data.getInt("page_total");
								page_current = data.getInt("page_current");
								// 取 list
								JSONArray jsonArray = data.getJSONArray("list");
								
								for(int i = 0; i < jsonArray.length(); i++){
									JuyouliaoModel model = new JuyouliaoModel();
									JSONObject jsonobj = jsonArray.getJSONObject(i);
									// getString also returns numbers as text, so these fields
									// parse whether the server sends them as JSON numbers or
									// strings.
									model.setUser_uid(Integer.parseInt(jsonobj.getString(USER_ID)));
									model.setNews_id(Integer.parseInt(jsonobj.getString(NEWS_ID)));
									model.setLike_num(Integer.parseInt(jsonobj.getString(LIKE)));
									model.setComment_num(Integer.parseInt(jsonobj.getString(COMMENT)));
									model.setTitle(jsonobj.getString(TITLE));
									model.setUser_name(jsonobj.getString(NICK_NAME));
									model.setIntro(jsonobj.getString(INTRO));
									model.setDate(Utils.timestamp2Date(jsonobj.getString(DATE)));
									// has_image is matched against "1" and "0" only, and any other
									// value leaves it unset on the model.
									if(jsonobj.getString(HAS_IMAGE).equals("1")){
										model.setHas_image(true);
									}else if(jsonobj.getString(HAS_IMAGE).equals("0")){
										model.setHas_image(false);
									}
									juyouliaoDataList.add(model);
								}
								// 绑定数据
								juyouliaoAdapter = new JuyouliaoAdapter(getActivity(), juyouliaoDataList);
								juyouliaoList.setAdapter(juyouliaoAdapter);
								Utils.setListViewHeightBasedOnChildren(juyouliaoList);
								// loadMoreBtn 的点击事件
								if(page_current < page_total){
									loadMoreView.setVisibility(View.VISIBLE);
									loadMoreBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											loadMoreProgress.setVisibility(View.VISIBLE);
											loadMoreBtn.setVisibility(View.GONE);
											loadMoreImage.setVisibility(View.GONE);
											// The 2000 ms delay keeps the progress bar up for two
											// seconds before the request is queued.
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													// The request is only queued here, so the button and
													// icon reappear at once, before the next page has
													// arrived.
													loadMoreData(param);
													loadMoreBtn.setVisibility(View.VISIBLE);
													loadMoreProgress.setVisibility(View.GONE);
													loadMoreImage.setVisibility(View.VISIBLE);
												}
											}, 2000);
										}
									});
								}
							}
						} catch (JSONException e) {
							// A malformed response is only logged, and the list keeps whatever it
							// held.
							e.printStackTrace();
						}
					}
	    		}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure shows a toast and leaves PAGE_NO and the list
						// as they were.
						Toast.makeText(mActivity, "似乎什么地方出了问题，请重试看看！", Toast.LENGTH_SHORT).show();
					}
		});
		app.addToRequestQueue(request);		
	}
	
	private void loadMoreData(Map<String, String> param) {
		// 请求参数: PAGE_NO advances only when the next page has arrived
		param.put("page_no", (PAGE_NO + 1)+"");
		param.put("page_size", PAGE_SIZE+"");
		param.put("client", "android");
		param.put("auth_timestamp", System.currentTimeMillis()+"");
		// 开始请求
		String api = Utils.api(param, NEWS_LIST_URL);
		metaLoadData(api, param);
	}
	
	private void metaLoadData(String api, final Map<String, String> param) {
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				api, 
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String str = response.getString("status");
							if("ok".equals(str)){
								// The counter moves before the body is parsed, so a page whose
								// body then fails to parse still counts as loaded and is not
								// requested again.
								PAGE_NO += 1;
								// 取 data
								JSONObject data = response.getJSONObject("data");
								// 总页数
								page_total = data.getInt("page_total");
								page_current = data.getInt("page_current");
								// 取 list
								JSONArray jsonArray = data.getJSONArray("list");
								
								// Items are appended after those already shown, so the list grows
								// by one page per successful load.
								for(int i = 0; i < jsonArray.length(); i++){
									JuyouliaoModel model = new JuyouliaoModel();
									JSONObject jsonobj = jsonArray.getJSONObject(i);
									model.setUser_uid(Integer.parseInt(jsonobj.getString(USER_ID)));
									model.setNews_id(Integer.parseInt(jsonobj.getString(NEWS_ID)));
									model.setLike_num(Integer.parseInt(jsonobj.getString(LIKE)));
									model.setComment_num(Integer.parseInt(jsonobj.getString(COMMENT)));
									model.setTitle(jsonobj.getString(TITLE));
									model.setUser_name(jsonobj.getString(NICK_NAME));
									model.setIntro(jsonobj.getString(INTRO));
									model.setDate(Utils.timestamp2Date(jsonobj.getString(DATE)));
									if(jsonobj.getString(HAS_IMAGE).equals("1")){
										model.setHas_image(true);
									}else if(jsonobj.getString(HAS_IMAGE).equals("0")){
										model.setHas_image(false);
									}
									juyouliaoDataList.add(model);
								}
								// 绑定数据
								juyouliaoAdapter.notifyDataSetChanged();
								Utils.setListViewHeightBasedOnChildren(juyouliaoList);
								// loadMoreBtn 的点击事件
								if(page_current < page_total){
									loadMoreView.setVisibility(View.VISIBLE);
									// A fresh listener replaces the previous one on each page,
									// capturing the same param map.
									loadMoreBtn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											loadMoreProgress.setVisibility(View.VISIBLE);
											loadMoreBtn.setVisibility(View.GONE);
											loadMoreImage.setVisibility(View.GONE);
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													loadMoreData(param);
													loadMoreBtn.setVisibility(View.VISIBLE);
													loadMoreProgress.setVisibility(View.GONE);
													loadMoreImage.setVisibility(View.VISIBLE);
												}
											}, 2000);
										}
									});
								}else{
									// The footer is hidden once the last page is reached, for
									// example page_current 3 of page_total 3.
									loadMoreView.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	    		}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mActivity, "似乎什么地方出了问题，请重试看看！", Toast.LENGTH_SHORT).show();
					}
				});
		app.addToRequestQueue(request);
	}
}
