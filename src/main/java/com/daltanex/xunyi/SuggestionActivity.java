/*
 * Feedback screen. Each tap on the send button reads the text box and sends it, with the stored
 * user id, as one GET request to the suggestion endpoint. A success answer shows a toast and
 * empties the box. Any other status shows the failure text followed by the backend's msg, and a
 * network error shows its own toast.
 */
package com.daltanex.xunyi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
 * 意见反馈：把输入的内容提交给后台。
 */
public class SuggestionActivity extends SubActivity {

	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	private static final String SUGGESTION_API = "http://appapi.xunyi.example/suggestion/add";

	private EditText contentEdit;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_suggestion);

		contentEdit = (EditText) findViewById(R.id.suggestion_content);
		sendButton = (Button) findViewById(R.id.suggestion_send);

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No check is made here, so empty text is sent too, and each tap sends its own
				// request.
				send(contentEdit.getText().toString());
			}
		});
	}

	private void send(String content) {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_LOGIN,
				Context.MODE_PRIVATE);
		// This is 0 when nobody is logged in, since ConfigActivity's logout clears these
		// preferences.
		int userId = preferences.getInt("current_user_uid", 0);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId + "");
		params.put("content", content);
		// These are the same client and auth_timestamp pair that SubActivity.getDetail adds to its
		// requests.
		params.put("client", "android");
		params.put("auth_timestamp", System.currentTimeMillis() + "");

		// Utils.api encodes every value as UTF-8, so Chinese text or an ampersand in the content
		// survives; HashMap gives no fixed parameter order.
		String url = Utils.api(params, SUGGESTION_API);
		Log.v("意见反馈", url);

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.v("意见反馈", response.toString());
						try {
							if ("ok".equals(response.getString("status"))) {
								Toast.makeText(SuggestionActivity.this,
										R.string.suggestion_success, Toast.LENGTH_SHORT).show();
								// The box is emptied only on success, so after a failure the text
								// stays for another try.
								contentEdit.setText("");
							} else {
								Toast.makeText(SuggestionActivity.this,
										getString(R.string.suggestion_fail) + response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("意见反馈", arg0.toString());
						Toast.makeText(SuggestionActivity.this,
								R.string.suggestion_network_error, Toast.LENGTH_SHORT).show();
					}
				});

		XunyiApplication.getInstance().addToRequestQueue(jsonRequest);
	}
}
