/*
 * Shows one news article. onCreate reads news_id from the intent (0 when absent), then
 * SubActivity.getDetail fetches the record, and on an "ok" answer the listener fills the title,
 * byline and body.
 */
package com.daltanex.xunyi;

import android.os.Bundle;
import android.widget.TextView;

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
		getDetail(DETAIL_API, params, new DataListener() {

			@Override
			public void onData(JSONObject data) throws JSONException {
				// Views are filled in order, so a missing key stops at its view with a
				// JSONException and earlier views stay set.
				titleView.setText(data.getString("title"));
				// release_time is in Unix seconds, and timestamp2Date multiplies it by 1000, so
				// "1400000000" is formatted from 1400000000000 ms as yyyy-MM-dd HH:mm in the
				// device's zone.
				authorView.setText(data.getString("nickname") + "  "
						+ Utils.timestamp2Date(data.getString("release_time")));
				contentView.setText(data.getString("content"));
			}
		});
	}
}
