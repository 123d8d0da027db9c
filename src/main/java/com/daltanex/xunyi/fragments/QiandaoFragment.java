/*
 * Shows a paged ranking of persons by check-in count for one of four periods, chosen with four
 * image tabs, and marks the rows the logged-in user has checked in for. onActivityCreated reads
 * the user id, starts the check-in request, wires the views and fetches the first page. Tab clicks
 * change current_type and call getData, which replaces mList with a new first page. The load-more
 * footer calls loadMoreData after a delay, and metaLoadData appends the next page to the same
 * mList. All three list parsers read checkinList, which the check-in response fills and then
 * applies to rows already loaded.
 */
package com.daltanex.xunyi.fragments;

import android.app.ActionBar;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.adapters.StarCheckinRankAdapter;
import com.daltanex.xunyi.models.ActorCheckinRankModel;
import com.daltanex.xunyi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiandaoFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Passed to StarCheckinRankAdapter when getData builds it.
     */
    public static final String FRAGMENT_NAME = "qiandaoFragment";


    public static final String API_URL = "http://appapi.fansite.example/person/checkinlist";
    public static final String CHECKIN_API_URL = "http://appapi.fansite.example/user/SignRecord";

    /**
     * JSON keys of each ranking row; PERSON_ID is also read from the check-in records.
     */
    public static final String PERSON_ID = "person_id";
    public static final String TITLE = "title";
    public static final String CHECK_SUM = "check_sum";
    public static final String AVATAR = "avatar";
    public static final String IS_SIGN = "is_sign";



    /**
     * Values sent as the "type" parameter; current_type holds one of these four and the tab clicks
     * switch between them.
     */
    private static final String YESTERDAY = "";
    private static final String SEVENDAYS = "7day";
    private static final String THREEMONTHS = "3month";
    private static final String HISTORY = "6month";

    /**
     * Preferences file that holds the logged-in user's id under "current_user_uid".
     */
    private static final String SHAREDPREFERENCES_LOGIN = "login_pref";

    /**
     * Pages are one-based: the first request starts at 1 and asks for OFFSET rows, and
     * loadMoreData starts at the shown row count plus one, so after 20 rows the next request has
     * start 21.
     */
    private static final int START = 1;
    private static final int OFFSET = 20;

    SharedPreferences preferences;

    private XunyiApplication app;

    private ImageView qiandao_yesterday;
    private ImageView qiandao_7days;
    private ImageView qiandao_30days;
    private ImageView qiandao_history;

    private ListView starList;
    private StarCheckinRankAdapter adapter;

    /**
     * Backing list of the adapter; getData clears and refills it for a new period, and
     * metaLoadData appends to it.
     */
    private ArrayList<ActorCheckinRankModel> mList;

    private ActionBar actionBar;

    private TextView loadMoreBtn;
    private ProgressBar loadMoreProgress;
    private ImageView loadMoreImage;

    /**
     * Footer row holding the load-more button, image and progress bar; onScroll removes it once
     * every row is loaded and getData puts it back.
     */
    private View loadMoreView;

    private int lastVisibleIndex;

    private Activity mActivity;

    //current user
    private int user_id;
    // ids of persons the current user has checked in for
    private List checkinList;

    /**
     * Created on the main thread in onActivityCreated, so the delayed load-more work runs on the
     * UI thread.
     */
    private Handler handler;

    private String current_type = YESTERDAY;

    /**
     * Row count reported by the last first-page response; onScroll compares it with the list's
     * item count.
     */
    private int total;

    private String date;

    private TextView mDate;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fensi_qiandao, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = XunyiApplication.getInstance();
        mActivity = getActivity();

        preferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
        // A stored id of 0, the getInt default, means no user is logged in, so no check-in request
        // is made.
        user_id = preferences.getInt("current_user_uid",0);

        // Must exist before getData runs, because every list response reads it. The check-in
        // request is asynchronous, so rows parsed before it returns are marked when it returns.
        checkinList = new ArrayList();
        if(user_id != 0) {
            getCheckinData();
        }

        // The views are looked up through the activity, which works because by onActivityCreated
        // this fragment's layout is attached to the activity's view tree.
        qiandao_yesterday = (ImageView) mActivity.findViewById(R.id.qiandao_yesterday);
        qiandao_7days = (ImageView) mActivity.findViewById(R.id.qiandao_7days);
        qiandao_30days = (ImageView) mActivity.findViewById(R.id.qiandao_30days);
        qiandao_history = (ImageView) mActivity.findViewById(R.id.qiandao_history);
        starList = (ListView) mActivity.findViewById(R.id.fensi_qiandao_rank_list);

        mList = new ArrayList<ActorCheckinRankModel>();

        loadMoreView = mActivity.getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = (TextView) loadMoreView.findViewById(R.id.load_more);
        loadMoreImage = (ImageView) loadMoreView.findViewById(R.id.load_more_img);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressbar_load_more);
        handler = new Handler();
        // The footer is added while no adapter is set yet; older ListView versions accept footers
        // only before setAdapter.
        starList.addFooterView(loadMoreView);

        qiandao_yesterday.setOnClickListener(this);
        qiandao_7days.setOnClickListener(this);
        qiandao_30days.setOnClickListener(this);
        qiandao_history.setOnClickListener(this);

        qiandao_yesterday.setSelected(true);

        current_type = YESTERDAY;

        // First page for the default period; the adapter is created when this response arrives.
        getData();


        starList.setOnScrollListener(this);
        loadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only the progress bar while the delayed load is pending.
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreBtn.setVisibility(View.GONE);
                loadMoreImage.setVisibility(View.GONE);

                // After 2000 ms this queues the next page and restores the button straight away,
                // before that page's response has arrived.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData();

                        loadMoreBtn.setVisibility(View.VISIBLE);
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreImage.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
        });
    }


    /**
     * Requests the first page for current_type and, on an "ok" response, stores total and date and
     * fills mList with fresh models. The first response creates the adapter over mList; later ones
     * clear mList in place and notify the adapter, so the list shows only the new period's rows. A
     * status other than "ok" or a failed request leaves the list unchanged.
     */
    public void getData() {
        // a new period drops the answers still on their way for the last one
        app.cancelPendingRequests("qiandao_rank");
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", START + "");
        map.put("offset", OFFSET + "");
        map.put("type", current_type);
        map.put("client", "android");
        // Request time in milliseconds, part of the parameters given to Utils.api.
        map.put("auth_timestamp", System.currentTimeMillis() + "");

        String url = Utils.api(map, API_URL);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("JSON", response.toString());
                        try {
                            if (response.getString("status").equals("ok")) {
                                JSONObject data = response.getJSONObject("data");
                                //total
                                total = Integer.parseInt(data.getString("total"));
                                //info
                                JSONObject info = data.getJSONObject("info");
                                date = info.getString("date");
                                Log.i("DATE", date);
                                JSONArray list = data.getJSONArray("list");
                                // A new first page may have more rows than the last period, so the
                                // footer that onScroll removed is put back.
                                if (starList.getFooterViewsCount() == 0) {
                                    starList.addFooterView(loadMoreView);
                                }
                                // Only the first response takes this branch; adapter is never
                                // reset to null here, so later responses go to the else branch.
                                if (adapter == null) {
                                    for (int i = 0; i < list.length(); i++) {
                                        ActorCheckinRankModel model = new ActorCheckinRankModel();
                                        JSONObject j = list.getJSONObject(i);
                                        model.setPerson_id(Integer.parseInt(j.getString(PERSON_ID)));
                                        model.setTitle(j.getString(TITLE));
                                        model.setCheck_sum(Integer.parseInt(j.getString(CHECK_SUM)));
                                        model.setAvatar(j.getString(AVATAR));
                                        // checkinList holds boxed Integers, so the parsed int is
                                        // boxed and matched by equals.
                                        if (checkinList.contains(Integer.parseInt(j.getString(PERSON_ID)))) {
                                            model.setChecked(true);
                                        } else {
                                            model.setChecked(false);
                                        }

                                        mList.add(model);
                                    }
                                    Log.i("ACTORLIST_COUNT", mList.size() + "");

                                    adapter = new StarCheckinRankAdapter(mActivity, mList, FRAGMENT_NAME);
                                    starList.setAdapter(adapter);
                                }else {

                                    // Clearing rather than replacing the list keeps the same
                                    // object the adapter was given.
                                    mList.clear();
                                    for (int i = 0; i < list.length(); i++) {
                                        ActorCheckinRankModel model = new ActorCheckinRankModel();
                                        JSONObject j = list.getJSONObject(i);
                                        model.setPerson_id(Integer.parseInt(j.getString(PERSON_ID)));
                                        model.setTitle(j.getString(TITLE));
                                        model.setCheck_sum(Integer.parseInt(j.getString(CHECK_SUM)));
                                        model.setAvatar(j.getString(AVATAR));

                                        if (checkinList.contains(Integer.parseInt(j.getString(PERSON_ID)))) {
                                            model.setChecked(true);
                                        } else {
                                            model.setChecked(false);
                                        }

                                        mList.add(model);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {

            }
        });

        // Tagged so that the next getData call can cancel it.
        app.addToRequestQueue(jsonRequest, "qiandao_rank");
    }

    /**
     * Builds the next page's request: start is the adapter's current row count plus one, so with
     * 40 rows shown it asks for rows from 41, OFFSET at a time, for the current period. It reads
     * adapter, which exists only after the first getData response.
     */
    private void loadMoreData() {

        int count = adapter.getCount();
        int start = count + 1;

        Map<String, String> map = new HashMap<String, String>();
        map.put("start", start + "");
        map.put("offset", OFFSET + "");
        map.put("type", current_type);
        map.put("client", "android");
        map.put("auth_timestamp", System.currentTimeMillis() + "");

        String url = Utils.api(map, API_URL);

        metaLoadData(url);
    }

    /**
     * Fetches one page from url and appends its rows to mList with the same parsing and check
     * marks as getData, then notifies the adapter; total and date are not updated here. It uses
     * the same tag as getData, so switching the period cancels a pending append.
     */
    private void metaLoadData(String url) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("JSON", response.toString());
                        try {
                            if (response.getString("status").equals("ok")) {
                                JSONObject data = response.getJSONObject("data");
                                JSONArray list = data.getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    ActorCheckinRankModel model = new ActorCheckinRankModel();
                                    JSONObject j = list.getJSONObject(i);
                                    model.setPerson_id(Integer.parseInt(j.getString(PERSON_ID)));
                                    model.setTitle(j.getString(TITLE));
                                    model.setCheck_sum(Integer.parseInt(j.getString(CHECK_SUM)));
                                    model.setAvatar(j.getString(AVATAR));
                                    if (checkinList.contains(Integer.parseInt(j.getString(PERSON_ID)))) {
                                        model.setChecked(true);
                                    } else {
                                        model.setChecked(false);
                                    }
                                    mList.add(model);
                                }

                                adapter.notifyDataSetChanged();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {

            }
        });

        app.addToRequestQueue(jsonRequest, "qiandao_rank");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible item, with the footer counted as an item.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        // all rows plus the footer are present: nothing more to load
        if (totalItemCount == total + 1) {
           // For a total of 35 the list reports 36 items with the footer; removing it drops the
           // count to 35, so the toast does not repeat on later scrolls.
           starList.removeFooterView(loadMoreView);
            // The message tells the user that all data is loaded and there is no more.
            Toast.makeText(mActivity, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case sets its period, selects its own tab and deselects the other three, then
        // reloads the first page.
        switch (v.getId()) {
            case R.id.qiandao_yesterday:
                current_type = YESTERDAY;
                qiandao_yesterday.setSelected(true);
                qiandao_7days.setSelected(false);
                qiandao_30days.setSelected(false);
                qiandao_history.setSelected(false);
                getData();
                break;
            case R.id.qiandao_7days:
                current_type = SEVENDAYS;
                qiandao_yesterday.setSelected(false);
                qiandao_7days.setSelected(true);
                qiandao_30days.setSelected(false);
                qiandao_history.setSelected(false);
                getData();
                break;
            case R.id.qiandao_30days:
                current_type = THREEMONTHS;
                qiandao_yesterday.setSelected(false);
                qiandao_7days.setSelected(false);
                qiandao_30days.setSelected(true);
                qiandao_history.setSelected(false);
                getData();
                break;
            case R.id.qiandao_history:
                current_type = HISTORY;
                qiandao_yesterday.setSelected(false);
                qiandao_7days.setSelected(false);
                qiandao_30days.setSelected(false);
                qiandao_history.setSelected(true);
                getData();
                break;
        }
    }

    /**
     * Fetches the user's check-in records, up to 300 from start 1, and adds the person_id of each
     * record whose "checked" field is the string "true" to checkinList. It then marks matching
     * rows already in mList and notifies the adapter if one exists, since this response may come
     * before or after the first ranking page. Marks are only set to true here, and this request is
     * queued without the "qiandao_rank" tag that getData cancels.
     */
    private void getCheckinData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user_id + "");
        map.put("start", 1 + "");
        map.put("offset", 300 + "");
        map.put("client", "android");
        map.put("auth_timestamp", System.currentTimeMillis() + "");

        String url = Utils.api(map, CHECKIN_API_URL);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("ok")) {
                                JSONArray list = response.getJSONArray("data");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject j = list.getJSONObject(i);
                                    String tmp = j.getString("checked");
                                    if ("true".equals(tmp)) {
                                        checkinList.add(Integer.parseInt(j.getString(PERSON_ID)));
                                    }
                                }
                                // rows already shown get their checked marks
                                for (ActorCheckinRankModel model : mList) {
                                    if (checkinList.contains(model.getPerson_id())) {
                                        model.setChecked(true);
                                    }
                                }
                                // Null when this response arrives before the first ranking
                                // response.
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

        app.addToRequestQueue(jsonRequest);
    }
}
