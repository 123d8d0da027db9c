/*
 * Shows a pageable, filterable list of ranked people fetched as JSON through Volley, and lets the
 * user narrow it by sex, region or age or reset it to index order. onActivityCreated wires the
 * list, its load-more footer and two buttons, then queues a first-page request. Each successful
 * first page, whether initial, reset or filter, installs a load-more click handler bound to the
 * query map that produced it. Filter choices are kept in static fields that later queries carry
 * along, while load-more reuses the captured map, recomputes start from the adapter's row count
 * and appends parsed rows to the shared actorList. Every row parser reads the same five keys of
 * each list entry into an ActorIndexRankModel.
 */
package com.daltanex.xunyi.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.adapters.ActorIndexRankListAdapter;
import com.daltanex.xunyi.models.ActorIndexRankModel;
import com.daltanex.xunyi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 艺人库
 */
public class ActorLibraryFragment extends BaseFragment implements OnScrollListener {

    /**
     * Endpoint for the first page, the reset, the sex filter and every load-more request;
     * Utils.api combines it with a parameter map to build the request address.
     */
    public static final String URL = "http://api.starindex.example/search/person";
    public static final String PERSON_ID = "person_id";
    public static final String HALF_YEAR_INDEX = "half_year_index";
    public static final String CURRENT_RANK = "half_year_rank";
    public static final String TITLE = "title";
    public static final String SIGN_NUM = "sign_num";
    public static final String AVATAR = "avatar";
    /**
     * These query values are static, so they are shared by every instance of this fragment; START
     * is set back to 1 for every first page, including the one built when the fragment's views are
     * created. START is the 1-based position of the first row requested, and OFFSET is the page size.
     */
    private static int START = 1;
    /**
     * Page size sent as offset with every request; load-more moves START by the adapter's row
     * count, not by this value.
     */
    private static int OFFSET = 20;
    /**
     * Filter values kept across queries, where an empty string means nothing chosen. Each filter
     * tap updates one of them while the others keep their last values, so choices combine:
     * choosing 男 and then 大陆 sends sex=male and region=china together. The sort button empties
     * them all.
     */
    private static String SEX = "";
    private static String REGION = "";
    private static String AGE = "";
    /**
     * Sent as platform; every assignment to it in this class sets it to an empty string.
     */
    private static String RENQI = "";
    /**
     * Sent as order_by; every assignment to it in this class sets it to index.
     */
    private static String ORDER = "index";
    private ActionBar actionBar;
    private TextView person_id;
    private TextView person_name;
    private ListView listView;
    /**
     * Backing list given to the adapter. The first page and load-more append to it, while reset
     * and filter answers clear it before refilling, and only on an ok status.
     */
    private ArrayList<ActorIndexRankModel> actorList;
    private ActorIndexRankListAdapter adapter;
    /**
     * Footer view holding the load-more text, its image and a progress bar; the click handlers
     * swap the first two for the bar while a page is requested.
     */
    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreBtn;
    /**
     * Created in onActivityCreated, so the delayed load-more runnables run on that method's
     * thread, the main thread.
     */
    private Handler handler;
    private Button property;
    private Button sort;
    /**
     * Recreated every time the property popup opens; filter answers dismiss whichever window this
     * field holds when they arrive.
     */
    private PopupWindow mPopupWindow;
    private LinearLayout popLayout;
    private ListView popList;
    private ImageView loadMoreImage;
    /**
     * Gives access to the application's shared Volley request queue used by every request here.
     */
    private XunyiApplication app;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against
        // container; the child views are found later through the activity.
        return inflater.inflate(R.layout.fragment_actor_library, null);
    }

    @Override
    public String getText() {
        return "actorLibrary";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app=XunyiApplication.getInstance();
        // Lookups go through the activity, so they find these views only once the fragment's
        // layout is part of the activity's view hierarchy, which is the case by onActivityCreated.
        listView = (ListView) getActivity().findViewById(R.id.listview_actor);
        actorList = new ArrayList<>();
        // Inflated without a parent; the footer's three views are found once here and reused by
        // every load-more handler.
        loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreBtn = (TextView) loadMoreView.findViewById(R.id.load_more);
        loadMoreImage = (ImageView) loadMoreView.findViewById(R.id.load_more_img);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressbar_load_more);
        handler = new Handler();

        // The footer is added before any adapter is set, which older platform versions require for
        // addFooterView to work.
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);

        // The first-page map carries no sex, region, age or platform keys even if the static
        // fields still hold values from an earlier instance. The load-more handler below captures
        // this map, so its later pages also omit them.
        final Map<String, String> apimap = new HashMap<String, String>();
        START = 1;
        apimap.put("start", START + "");
        apimap.put("offset", OFFSET + "");
        apimap.put("order_by", ORDER);
        apimap.put("client", "android");
        // Milliseconds since the epoch; load-more writes a fresh value into the map for each page.
        apimap.put("auth_timestamp", System.currentTimeMillis() + "");
        final String api = Utils.api(apimap, URL);
        Log.e("艺人库初始化", api);
        // The adapter exists from the start, so a sort or filter answer can fill it even when
        // this first page fails.
        adapter = new ActorIndexRankListAdapter(getActivity(), actorList);
        listView.setAdapter(adapter);
        // Volley runs the request asynchronously and calls the listener later, after this method
        // has already wired both buttons.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api, null, new
                Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("JSON", response.toString());
                            // Any status other than ok leaves the list empty and attaches no
                            // load-more handler; a missing status, data or list key throws
                            // JSONException, which is only printed.
                            if (response.getString("status").equals("ok")) {
                                JSONArray list = response.getJSONObject("data").getJSONArray("list");
                                // If any entry lacks one of these keys, getString throws. The rows
                                // parsed before that entry stay in actorList, but the list is not
                                // redrawn and no load-more handler is attached.
                                for (int i = 0; i < list.length(); i++) {
                                    ActorIndexRankModel star = new ActorIndexRankModel();
                                    JSONObject j = list.getJSONObject(i);
                                    star.setPerson_id(j.getString("person_id"));
                                    star.setAvatar(j.getString("avatar"));
                                    star.setCurrent_index(j.getString("half_year_index"));
                                    star.setTitle(j.getString("person_title"));
                                    star.setSign_num(j.getString("sign_num"));
                                    actorList.add(star);
                                }
                                // A new adapter over the same actorList replaces the one set
                                // before the request, and the field now points to it, so later
                                // refresh and notify calls reach the adapter the list shows.
                                adapter = new ActorIndexRankListAdapter(getActivity(), actorList);
                                listView.setAdapter(adapter);
                                // Until some query succeeds the footer has no click handler. Each
                                // later successful reset or filter replaces this handler with one
                                // bound to its own map, so the most recent successful query
                                // decides what load-more asks for.
                                loadMoreBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Shows the spinner in place of the text and image, then
                                        // waits 2000 ms before asking for the next page.
                                        loadMoreProgress.setVisibility(View.VISIBLE);
                                        loadMoreBtn.setVisibility(View.GONE);
                                        loadMoreImage.setVisibility(View.GONE);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // loadMoreData only queues the request, so the
                                                // footer returns to its idle look right after this
                                                // call, before the page arrives.
                                                loadMoreData(apimap);
                                                loadMoreBtn.setVisibility(View.VISIBLE);
                                                loadMoreProgress.setVisibility(View.GONE);
                                                loadMoreImage.setVisibility(View.VISIBLE);
                                            }
                                        }, 2000);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error is only logged: the list stays empty and the footer keeps no handler.
                Log.e("艺人库",error.toString());
            }
        });
        app.addToRequestQueue(jsonRequest);
        property = (Button) getActivity().findViewById(R.id.btn_property);
        property.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a button at screen position (100, 300) that is 200 wide and 80 high
                // gives x = 200 and y = 380, so the popup's top-left corner sits just below the
                // button at its horizontal middle.
                int[] location = new int[2];
                property.getLocationOnScreen(location);
                int x = location[0] + property.getWidth() / 2;
                int y = location[1] + property.getHeight();
                Log.i("SIZE", x + " " + y);
                showPropertyPopupWindow(property, x, y);
            }
        });
        // Reset button: one tap sends the default query with no filters and replaces the rows on
        // an ok answer.
        sort = (Button) getActivity().findViewById(R.id.btn_sort);
        sort.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the static state, not just this request, so a later filter tap starts
                // from page 1, index order and no other filters.
                START = 1;
                String api_url = URL;
                final Map<String, String> order_bymap = new HashMap<>();
                ORDER = "index";
                RENQI = "";
                REGION = "";
                SEX = "";
                AGE = "";
                order_bymap.put("order_by", ORDER);
                order_bymap.put("start", START + "");
                order_bymap.put("offset", OFFSET + "");
                // Empty filter values are still put into this map, unlike the first-page map,
                // which leaves these keys out.
                order_bymap.put("platform", RENQI);
                order_bymap.put("region", REGION);
                order_bymap.put("sex", SEX);
                order_bymap.put("age", AGE);
                order_bymap.put("client", "android");
                order_bymap.put("auth_timestamp", System.currentTimeMillis() + "");
                String api = Utils.api(order_bymap, api_url);
                Log.e("并列搜索", api);
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api, null, new
                        Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A status other than ok changes nothing: the old rows and the
                                    // old load-more handler stay.
                                    if (response.getString("status").equals("ok")) {
                                        // Cleared only after an ok answer, so a failed reset keeps
                                        // the rows already on screen.
                                        actorList.clear();
                                        JSONArray list = response.getJSONObject("data").getJSONArray("list");
                                        for (int i = 0; i < list.length(); i++) {
                                            ActorIndexRankModel star = new ActorIndexRankModel();
                                            JSONObject j = list.getJSONObject(i);
                                            star.setPerson_id(j.getString("person_id"));
                                            star.setAvatar(j.getString("avatar"));
                                            star.setCurrent_index(j.getString("half_year_index"));
                                            star.setTitle(j.getString("person_title"));
                                            star.setSign_num(j.getString("sign_num"));
                                            actorList.add(star);
                                        }
                                        // refresh receives the same list instance the adapter was
                                        // built with.
                                        adapter.refresh(actorList);
                                        // From here on, load-more pages follow the reset map with
                                        // its empty filter values.
                                        loadMoreBtn.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loadMoreProgress.setVisibility(View.VISIBLE);
                                                loadMoreBtn.setVisibility(View.GONE);
                                                loadMoreImage.setVisibility(View.GONE);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadMoreData(order_bymap);
                                                        loadMoreBtn.setVisibility(View.VISIBLE);
                                                        loadMoreProgress.setVisibility(View.GONE);
                                                        loadMoreImage.setVisibility(View.VISIBLE);
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                    }
                });
               // Nothing prevents repeated taps; each queues its own request, and each ok answer
               // clears and refills actorList again.
               app.addToRequestQueue(jsonRequest);
            }
        });
    }

    /**
     * The order of these entries sets the positions tested in the category switch: 0 is sex, 1
     * region, 2 age.
     */
    private String[] shuxing = new String[]{"性别", "地域", "年龄"};
    /**
     * Child labels are matched by exact text in the value click handlers, so a label changed here
     * must be changed there too.
     */
    private String[] xingbie = new String[]{"男", "女"};
    private String[] diyu = new String[]{"大陆", "港台", "外籍"};
    private String[] nianling = new String[]{"0-4岁", "5-9岁", "10-14岁", "15-19岁", "20-24岁", "25-29岁", "30-34岁", "35-39岁", "40-44岁", "45-49岁", "50-54岁", "55-59岁", "60岁以上"};

    /**
     * Builds a two-list chooser. Tapping a category fills the second list with its values, and
     * tapping a value sends a first-page query that joins that value with the filters held in the
     * static fields.
     */
    private void showPropertyPopupWindow(View v, int x, int y) {
        // The layout is inflated anew on each open, so no list selection carries over from an
        // earlier opening; only the static filter values do.
        popLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_actor_property, null);

        ListView fatherList = (ListView) popLayout.findViewById(R.id.listview_actor_property_father);
        final ListView childList = (ListView) popLayout.findViewById(R.id.listview_actor_property_child);
        fatherList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, shuxing));
        fatherList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.isSelected()) {
                    view.setBackgroundColor(Color.GRAY);
                }
                // Each case replaces the second list's adapter and click handler, so only the
                // category tapped last decides what a value tap sends.
                switch (position) {
                    case 0:
                        childList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, xingbie));
                        childList.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped row's text is read back and compared with the labels
                                // in xingbie.
                                String gender = ((TextView) view).getText().toString();
                                // A new filter always starts again from the first row.
                                START = 1;
                                String api_url = URL;
                                final Map<String, String> gendermap = new HashMap<>();
                                // Only sex comes from this tap; region, age, platform and order
                                // come from the static fields, so earlier choices stay in effect.
                                if (gender.equals("男")) {
                                    SEX = "male";
                                    gendermap.put("sex", SEX);
                                } else if (gender.equals("女")) {
                                    SEX = "female";
                                    gendermap.put("sex", SEX);
                                }
                                gendermap.put("start", START + "");
                                gendermap.put("offset", OFFSET + "");
                                gendermap.put("platform", RENQI);
                                gendermap.put("age", AGE);
                                gendermap.put("region", REGION);
                                gendermap.put("order_by", ORDER);
                                gendermap.put("client", "android");
                                gendermap.put("auth_timestamp", System.currentTimeMillis() + "");
                                String api = Utils.api(gendermap, api_url);
                                Log.e("并列搜索", api);
                                // The answer is handled the same way as the reset answer, except
                                // that it also closes the popup.
                                JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api, null, new
                                        Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (response.getString("status").equals("ok")) {
                                                        // Clearing, refilling, dismissing and refreshing
                                                        // happen only on an ok answer; otherwise the popup
                                                        // stays open and the old rows remain.
                                                        actorList.clear();
                                                        JSONArray list = response.getJSONObject("data").getJSONArray("list");
                                                        // Because the list was already cleared, a
                                                        // JSONException partway leaves only the rows parsed
                                                        // so far in actorList, while the popup stays open
                                                        // and the adapter is not refreshed.
                                                        for (int i = 0; i < list.length(); i++) {
                                                            ActorIndexRankModel star = new ActorIndexRankModel();
                                                            JSONObject j = list.getJSONObject(i);
                                                            star.setPerson_id(j.getString("person_id"));
                                                            star.setAvatar(j.getString("avatar"));
                                                            star.setCurrent_index(j.getString("half_year_index"));
                                                            star.setTitle(j.getString("person_title"));
                                                            star.setSign_num(j.getString("sign_num"));
                                                            actorList.add(star);
                                                        }
                                                        // Acts on the current mPopupWindow field, which is
                                                        // the window opened most recently.
                                                        mPopupWindow.dismiss();
                                                        adapter.refresh(actorList);
                                                        // Load-more for this filter reuses gendermap, so
                                                        // later pages keep this sex together with the region
                                                        // and age that were set when the value was tapped.
                                                        loadMoreBtn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                loadMoreProgress.setVisibility(View.VISIBLE);
                                                                loadMoreBtn.setVisibility(View.GONE);
                                                                loadMoreImage.setVisibility(View.GONE);
                                                                handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        loadMoreData(gendermap);
                                                                        loadMoreBtn.setVisibility(View.VISIBLE);
                                                                        loadMoreProgress.setVisibility(View.GONE);
                                                                        loadMoreImage.setVisibility(View.VISIBLE);
                                                                    }
                                                                }, 2000);
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("VolleyError", error.toString());
                                    }
                                });
                                app.addToRequestQueue(jsonRequest);
                            }
                        });
                        break;
                    case 1:
                        childList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, diyu));
                        childList.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Region labels come from diyu and are matched by exact text.
                                String location = ((TextView) view).getText().toString();
                                START = 1;
                                String api_url = "http://api.talentdata.example/search/person";
                                final Map<String, String> locationmap = new HashMap<>();
                                // Each label is stored in REGION as well as put in this map, so a
                                // later sex or age query keeps the region choice.
                                if (location.equals("大陆")) {
                                    REGION = "china";
                                    locationmap.put("region", REGION);
                                } else if (location.equals("港台")) {
                                    REGION = "hktw";
                                    locationmap.put("region", REGION);
                                } else if (location.equals("外籍")) {
                                    REGION = "overseas";
                                    locationmap.put("region", REGION);
                                }
                                // Sex, age, platform and order are taken from the static fields,
                                // so this query combines the new region with every earlier choice.
                                locationmap.put("start", START + "");
                                locationmap.put("offset", OFFSET + "");
                                locationmap.put("platform", RENQI);
                                locationmap.put("age", AGE);
                                locationmap.put("sex", SEX);
                                locationmap.put("order_by", ORDER);
                                locationmap.put("client", "android");
                                locationmap.put("auth_timestamp", System.currentTimeMillis() + "");
                                String api = Utils.api(locationmap, api_url);
                                Log.e("并列搜索", api);
                                JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api, null, new
                                        Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (response.getString("status").equals("ok")) {
                                                        // As with the other answers, the rows are replaced
                                                        // only on an ok status.
                                                        actorList.clear();
                                                        JSONArray list = response.getJSONObject("data").getJSONArray("list");
                                                        for (int i = 0; i < list.length(); i++) {
                                                            ActorIndexRankModel star = new ActorIndexRankModel();
                                                            JSONObject j = list.getJSONObject(i);
                                                            star.setPerson_id(j.getString("person_id"));
                                                            star.setAvatar(j.getString("avatar"));
                                                            star.setCurrent_index(j.getString("half_year_index"));
                                                            star.setTitle(j.getString("person_title"));
                                                            star.setSign_num(j.getString("sign_num"));
                                                            actorList.add(star);
                                                        }
                                                        mPopupWindow.dismiss();
                                                        adapter.refresh(actorList);
                                                        loadMoreBtn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                loadMoreProgress.setVisibility(View.VISIBLE);
                                                                loadMoreBtn.setVisibility(View.GONE);
                                                                loadMoreImage.setVisibility(View.GONE);
                                                                handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Later pages keep this map's region, sex and age as
                                                                        // they stood when the value was tapped.
                                                                        loadMoreData(locationmap);
                                                                        loadMoreBtn.setVisibility(View.VISIBLE);
                                                                        loadMoreProgress.setVisibility(View.GONE);
                                                                        loadMoreImage.setVisibility(View.VISIBLE);
                                                                    }
                                                                }, 2000);
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("VolleyError", error.toString());
                                    }
                                });
                                app.addToRequestQueue(jsonRequest);
                            }
                        });
                        break;
                    case 2:
                        childList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, nianling));
                        childList.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Age labels come from nianling and are matched by exact text.
                                String age = ((TextView) view).getText().toString();
                                START = 1;
                                String api_url = "http://api.talentdata.example/search/person";
                                final Map<String, String> agemap = new HashMap<>();
                                // Each range label becomes the same range with its trailing 岁
                                // replaced by A: 20-24岁 gives 20-24A, and 60岁以上 gives 60+A.
                                if (age.equals("0-4岁")) {
                                    AGE = "0-4A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("5-9岁")) {
                                    AGE = "5-9A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("10-14岁")) {
                                    AGE = "10-14A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("15-19岁")) {
                                    AGE = "15-19A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("20-24岁")) {
                                    AGE = "20-24A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("25-29岁")) {
                                    AGE = "25-29A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("30-34岁")) {
                                    AGE = "30-34A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("35-39岁")) {
                                    AGE = "35-39A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("40-44岁")) {
                                    AGE = "40-44A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("45-49岁")) {
                                    AGE = "45-49A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("50-54岁")) {
                                    AGE = "50-54A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("55-59岁")) {
                                    AGE = "55-59A";
                                    agemap.put("age", AGE);
                                } else if (age.equals("60岁以上")) {
                                    AGE = "60+A";
                                    agemap.put("age", AGE);
                                }
                                // If the text matched none of the labels, no age key is put and
                                // AGE keeps its earlier value.
                                agemap.put("start", START + "");
                                agemap.put("offset", OFFSET + "");
                                // Platform, region, sex and order are taken from the static
                                // fields, so this query combines the chosen age with the other
                                // active filters.
                                agemap.put("platform", RENQI);
                                agemap.put("region", REGION);
                                agemap.put("sex", SEX);
                                agemap.put("order_by", ORDER);
                                agemap.put("client", "android");
                                agemap.put("auth_timestamp", System.currentTimeMillis() + "");
                                String api = Utils.api(agemap, api_url);
                                Log.e("并列搜索", api);
                                JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api, null, new
                                        Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (response.getString("status").equals("ok")) {
                                                        actorList.clear();
                                                        JSONArray list = response.getJSONObject("data").getJSONArray("list");
                                                        for (int i = 0; i < list.length(); i++) {
                                                            ActorIndexRankModel star = new ActorIndexRankModel();
                                                            JSONObject j = list.getJSONObject(i);
                                                            star.setPerson_id(j.getString("person_id"));
                                                            star.setAvatar(j.getString("avatar"));
                                                            star.setCurrent_index(j.getString("half_year_index"));
                                                            star.setTitle(j.getString("person_title"));
                                                            star.setSign_num(j.getString("sign_num"));
                                                            actorList.add(star);
                                                        }
                                                        // The popup closes only after a successful answer;
                                                        // on an error or another status it stays open and
                                                        // another value can be tried.
                                                        mPopupWindow.dismiss();
                                                        adapter.refresh(actorList);
                                                        loadMoreBtn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                loadMoreProgress.setVisibility(View.VISIBLE);
                                                                loadMoreBtn.setVisibility(View.GONE);
                                                                loadMoreImage.setVisibility(View.GONE);
                                                                handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Later pages keep this map's age, region and sex as
                                                                        // they stood when the value was tapped.
                                                                        loadMoreData(agemap);
                                                                        loadMoreBtn.setVisibility(View.VISIBLE);
                                                                        loadMoreProgress.setVisibility(View.GONE);
                                                                        loadMoreImage.setVisibility(View.VISIBLE);
                                                                    }
                                                                }, 2000);
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("VolleyError", error.toString());
                                    }
                                });
                                app.addToRequestQueue(jsonRequest);
                            }
                        });
                        break;
                }
                // The second list is shown once a category tap has given it an adapter.
                childList.setVisibility(View.VISIBLE);
            }
        });
        // A white background, full screen width and half screen height; outside touch with a
        // background drawable, plus focus, let a tap outside or the back key close it.
        mPopupWindow = new PopupWindow(getActivity());
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.WHITE);
        mPopupWindow.setBackgroundDrawable(dw);
        // For example, a 1080 by 1920 display gives a popup 1080 wide and 960 high.
        Point size = getWindowSize();
        mPopupWindow.setWidth(size.x);
        mPopupWindow.setHeight(size.y / 2);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(popLayout);
        // With no gravity, x and y are used as offsets from the window's top-left corner.
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Sets START to the position after the rows the adapter currently holds, then rebuilds the
     * request from the captured map with its filters. For example, after a first page of 20 rows,
     * START becomes 21, and after 40 rows 41. The caller's map is changed in place.
     */
    private void loadMoreData(Map<String, String> map) {
        // If the previous load-more page came back empty, the count is unchanged, so the same
        // START is requested again.
        int count = adapter.getCount();
        START = count + 1;
        // Only start and offset are replaced; the filter keys stay as they were when the captured
        // map was built, so the next page keeps the same filters.
        map.remove("start");
        map.remove("offset");
        map.put("start", START + "");
        map.put("offset", OFFSET + "");
        // A fresh timestamp is written for each page.
        map.put("client", "android");
        map.put("auth_timestamp", System.currentTimeMillis() + "");
        String api = Utils.api(map, URL);
        Log.e("loadMoreAPI", api);
        metaLoadData(api);
    }

    /**
     * Appends the parsed rows to actorList without clearing it, closes the popup and refreshes the
     * adapter. A JSONException from any entry goes to the caller, with the rows before it already
     * added.
     */
    private void refreshResult(JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            ActorIndexRankModel star = new ActorIndexRankModel();
            JSONObject j = list.getJSONObject(i);
            star.setPerson_id(j.getString("person_id"));
            star.setAvatar(j.getString("avatar"));
            star.setCurrent_index(j.getString("half_year_index"));
            star.setTitle(j.getString("person_title"));
            star.setSign_num(j.getString("sign_num"));
            actorList.add(star);
        }
        mPopupWindow.dismiss();
        adapter.refresh(actorList);
    }

    /**
     * Returns the default display's size in pixels; Display.getSize can leave out system
     * decoration areas such as a navigation bar.
     */
    private Point getWindowSize() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Appends one page to actorList and tells the adapter the data changed. Unlike the first-page
     * paths, it neither clears the list nor replaces the load-more handler.
     */
    private void metaLoadData(String api) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, api, null, new
                Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The status is read before logging, so a response without a status
                            // throws before anything is logged.
                            String status = response.getString("status");
                            Log.e("metaLoadData", response.toString());
                            if (status.equals("ok")) {
                                JSONArray list = response.getJSONObject("data").getJSONArray("list");
                                // An empty list appends nothing and notifyDataSetChanged still
                                // runs; a throw partway keeps the rows parsed so far, but the
                                // adapter is not notified.
                                for (int i = 0; i < list.length(); i++) {
                                    ActorIndexRankModel star = new ActorIndexRankModel();
                                    JSONObject j = list.getJSONObject(i);
                                    star.setPerson_id(j.getString("person_id"));
                                    star.setAvatar(j.getString("avatar"));
                                    star.setCurrent_index(j.getString("half_year_index"));
                                    star.setTitle(j.getString("person_title"));
                                    star.setSign_num(j.getString("sign_num"));
                                    actorList.add(star);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page is only logged. Since START is recomputed from the row count on
                // the next tap, tapping load-more again asks for the same rows.
                Log.e("VolleyError", error.toString());
            }
        });
         app.addToRequestQueue(jsonRequest);
    }

}
