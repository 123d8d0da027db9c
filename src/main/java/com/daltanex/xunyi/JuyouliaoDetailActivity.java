package com.daltanex.xunyi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daltanex.xunyi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧有料新闻详情，从新闻列表或推送通知打开。
 */
public class JuyouliaoDetailActivity extends SubActivity {

	private static final String DETAIL_API = "http://appapi.xunyi.example/news/detail";

	private int newsId;

	private TextView titleView;
	private TextView authorView;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_juyouliao_detail);

		newsId = getIntent().getIntExtra("news_id", 0);

		titleView = (TextView) findViewById(R.id.juyouliao_detail_title);
		authorView = (TextView) findViewById(R.id.juyouliao_detail_author);
		contentView = (TextView) findViewById(R.id.juyouliao_detail_content);

		getDetail();
	}

	private void getDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("news_id", newsId + "");
		params.put("client", "android");
		params.put("auth_timestamp", System.currentTimeMillis() + "");

		String url = Utils.api(params, DETAIL_API);
		Log.v("新闻详情", url);

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.v("新闻详情", response.toString());
						try {
							if ("ok".equals(response.getString("status"))) {
								JSONObject data = response.getJSONObject("data");
								titleView.setText(data.getString("title"));
								authorView.setText(data.getString("nickname") + "  "
										+ Utils.timestamp2Date(data.getString("release_time")));
								contentView.setText(data.getString("content"));
							} else {
								Toast.makeText(JuyouliaoDetailActivity.this,
										response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("新闻详情", arg0.toString());
					}
				});

		XunyiApplication.getInstance().addToRequestQueue(jsonRequest);
	}
}
