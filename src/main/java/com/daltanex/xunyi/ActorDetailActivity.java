/*
 * Shows one person's profile. onCreate reads the person id and name from the intent, binds two
 * adapters to the album grid and the teleplay list, then asks the backend for the record through
 * SubActivity.getDetail. When an "ok" answer arrives, showDetail fills the info text, appends the
 * album URLs and teleplay rows to the lists the adapters share, and notifies each adapter. Nothing
 * shows until that answer comes, and a failed request leaves the screen empty.
 */
package com.daltanex.xunyi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltanex.xunyi.adapters.AlbumListAdapter;
import com.daltanex.xunyi.models.ActedTeleplayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 艺人详情：简介、寻艺指数、相册和参演剧集。
 */
public class ActorDetailActivity extends SubActivity {

	private static final String DETAIL_API = "http://appapi.xunyi.example/person/detail";

	private int personId;
	private String actorName;

	private TextView infoView;
	private GridView albumView;
	private ListView teleplayView;

	private ArrayList<String> albumUrls = new ArrayList<String>();
	private ArrayList<ActedTeleplayModel> teleplays = new ArrayList<ActedTeleplayModel>();

	private AlbumListAdapter albumAdapter;
	private TeleplayAdapter teleplayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_actor_detail);

		// A missing extra gives 0, which is still sent as person_id.
		personId = getIntent().getIntExtra("person_id", 0);
		actorName = getIntent().getStringExtra("actor_name");

		setTitle(actorName);

		infoView = (TextView) findViewById(R.id.actor_detail_info);
		albumView = (GridView) findViewById(R.id.actor_detail_album);
		teleplayView = (ListView) findViewById(R.id.actor_detail_teleplays);

		// Both adapters wrap the very lists that showDetail appends to, so those lists must be
		// filled in place, not replaced.
		albumAdapter = new AlbumListAdapter(this, albumUrls);
		albumView.setAdapter(albumAdapter);

		teleplayAdapter = new TeleplayAdapter(this, teleplays);
		teleplayView.setAdapter(teleplayAdapter);

		getDetail();
	}

	private void getDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("person_id", personId + "");
		getDetail(DETAIL_API, params, new DataListener() {

			@Override
			public void onData(JSONObject data) throws JSONException {
				showDetail(data);
			}
		});
	}

	private void showDetail(JSONObject data) throws JSONException {
		// Android's JSONObject.getString turns a JSON null into the text "null", so that string,
		// not a Java null, marks a person with no index.
		String index = data.getString("current_index");
		if ("null".equals(index)) {
			index = getString(R.string.actor_detail_no_index);
		}
		infoView.setText(data.getString("intro") + "\n\n"
				+ getString(R.string.actor_detail_index_format, index, data.getString("sign_num")));

		// Entries are appended to what the lists already hold. A missing album or teleplays key
		// throws JSONException, which SubActivity.getDetail catches; the info text stays set and
		// the later list stays empty.
		JSONArray album = data.getJSONArray("album");
		for (int i = 0; i < album.length(); i++) {
			albumUrls.add(album.getString(i));
		}
		albumAdapter.notifyDataSetChanged();

		JSONArray plays = data.getJSONArray("teleplays");
		for (int i = 0; i < plays.length(); i++) {
			JSONObject j = plays.getJSONObject(i);
			ActedTeleplayModel model = new ActedTeleplayModel();
			model.setTeleplayTitle(j.getString("title"));
			model.setDate(j.getString("date"));
			teleplays.add(model);
		}
		teleplayAdapter.notifyDataSetChanged();
	}

	/**
	 * 参演剧集列表，每行显示剧名和日期。
	 */
	static class TeleplayAdapter extends ArrayAdapter<ActedTeleplayModel> {

		private LayoutInflater inflater;

		TeleplayAdapter(Context context, ArrayList<ActedTeleplayModel> items) {
			super(context, R.layout.raw_acted_teleplay, items);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so both texts are set on every call to overwrite the
			// previous item's.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.raw_acted_teleplay, parent, false);
			}
			ActedTeleplayModel item = getItem(position);
			((TextView) convertView.findViewById(R.id.acted_teleplay_title)).setText(item.getTeleplayTitle());
			((TextView) convertView.findViewById(R.id.acted_teleplay_date)).setText(item.getDate());
			return convertView;
		}
	}
}
