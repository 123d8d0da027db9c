package com.daltanex.xunyi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daltanex.xunyi.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens opened from MainActivity's menu and lists: the action bar's home button
 * returns to MainActivity, as LoginActivity's does.
 */
public class SubActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the platform action bar, not the Sherlock one BaseActivity uses.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home always returns to MainActivity, whatever lies below in the back stack.
			backToMain();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finishes too, for a screen that MainActivity finished when it opened it.
	 */
	protected void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// If a MainActivity is in the task, the activities above it close and it comes forward.
		// Otherwise a new one starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Receives the data of an "ok" answer.
	 */
	protected interface DataListener {
		void onData(JSONObject data) throws JSONException;
	}

	/**
	 * Requests one record from the backend: the data of an "ok" answer goes to the listener, and
	 * any other answer's msg is shown.
	 */
	protected void getDetail(String api, Map<String, String> params, final DataListener listener) {
		// These keys go into the caller's own map, so the caller's map changes. The timestamp is
		// in milliseconds.
		params.put("client", "android");
		params.put("auth_timestamp", System.currentTimeMillis() + "");

		String url = Utils.api(params, api);
		Log.v("详情", url);

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.v("详情", response.toString());
						try {
							// A missing "status", "data" or "msg" key, or a JSONException from the
							// listener, ends in the catch below: it is logged and nothing is
							// shown.
							if ("ok".equals(response.getString("status"))) {
								listener.onData(response.getJSONObject("data"));
							} else {
								Toast.makeText(SubActivity.this,
										response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network failures are only logged, and the screen keeps whatever it
						// showed.
						Log.e("详情", arg0.toString());
					}
				});

		// Volley delivers the answer on the main thread, so the listener may touch views.
		XunyiApplication.getInstance().addToRequestQueue(jsonRequest);
	}
}
