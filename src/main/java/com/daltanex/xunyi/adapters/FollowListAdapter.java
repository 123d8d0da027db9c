/*
 * Lists the actors the current user follows; each row shows an avatar, id, name, current index and
 * an unfollow button. The user id comes from login_pref once, in the constructor. A tap on the
 * button asks for confirmation in a dialog, and only the confirm button sends the unfollow request
 * through the shared queue of XunyiApplication. An ok reply removes the actor from the list and
 * redraws it. Tapping elsewhere on the row opens ActorDetailActivity for that actor.
 */
package com.daltanex.xunyi.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltanex.xunyi.ActorDetailActivity;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.models.ActorIndexRankModel;
import com.daltanex.xunyi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListAdapter extends BaseAdapter{

	
	private Activity mActivity;
	private LayoutInflater inflater;
	
	private ArrayList<ActorIndexRankModel> mData = new ArrayList<ActorIndexRankModel>();
	
	private ImageLoader imageLoader;
	private XunyiApplication app;
	
	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	private SharedPreferences preferences;
	
	private int user_id;
	
	public FollowListAdapter(Activity a,ArrayList<ActorIndexRankModel> d) {
		this.mActivity = a;
		// The caller's list itself is kept, so the removal after an unfollow also shrinks the
		// caller's list.
		this.mData = d;
		inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		
		app = XunyiApplication.getInstance();
		
		preferences = mActivity.getSharedPreferences(SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
		user_id = preferences.getInt("current_user_uid", 0);
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list and redraws; later unfollows remove entries from this new list.
	 */
	public void refresh(ArrayList<ActorIndexRankModel> d){
		this.mData = d;
		notifyDataSetChanged();
	}

	/**
	 * The lint suppression covers setBackground, which exists only from API level 16.
	 */
	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		final ActorIndexRankModel item = mData.get(position);
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.raw_follow_list, null);
			
			holder = new ViewHolder();
			
			holder.person_id = (TextView) convertView.findViewById(R.id.follow_list_person_id);
			holder.avatar = (ImageView) convertView.findViewById(R.id.follow_list_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.follow_list_name);
			holder.index = (TextView) convertView.findViewById(R.id.follow_list_index_num);
			holder.followBtn = (ImageView)convertView.findViewById(R.id.follow_list_state_btn);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
			
		holder.person_id.setText(item.getPerson_id());
		holder.name.setText(item.getTitle());
		
		// The literal string "null" shows N/A; any other value must parse as a float and is shown
		// through Utils.roundnNumber with 2 as its second argument.
		if(item.getCurrent_index().equals("null")){
			holder.index.setText("N/A");
		}else{
			float tmp_index = Float.parseFloat(item.getCurrent_index());
			holder.index.setText(Utils.roundnNumber(tmp_index, 2)+"");
		}
		
		// Every row gets the same followed-state background, since each actor in this list is one
		// already followed.
		Drawable drawable = mActivity.getResources().getDrawable(R.drawable.btn_followed);
		
		holder.followBtn.setBackground(drawable);
		// Set again on each bind, so a recycled row's button acts on the actor now shown in it.
		holder.followBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// Nothing is sent until the user confirms; the negative button has no listener and
				// just closes the dialog.
				new AlertDialog.Builder(mActivity)
			    .setTitle("取消关注")
			    .setMessage("您将取消对"+item.getTitle()+"的关注！")
			    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			          String api_url = "http://appapi.follow-service.example/user/attentionperson";

						Map<String, String> map = new HashMap<String, String>();
						map.put("user_id", user_id +"");
						map.put("person_id", item.getPerson_id());
						map.put("uaction", "unfollow");
						map.put("client", "android");
						map.put("auth_timestamp", System.currentTimeMillis() + "");
						
						String result = Utils.api(map, api_url);
						
						Log.e("取消关注艺人", result);
						JsonObjectRequest jor = new JsonObjectRequest(
								Request.Method.GET,
								result, null,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(
											JSONObject response) {
										Log.v("关注按钮返回值", response
												.toString());
										try {
											String status = response
													.getString("status");
											// Only an ok status changes the list; any other status
											// leaves the row in place and shows no message.
											if (status.equals("ok")) {
												// Removes this row's actor wherever it stands now,
												// then redraws the list so it drops out.
												mData.remove(item);
												notifyDataSetChanged();
												Toast.makeText(
														mActivity,
														"取消关注成功",
														Toast.LENGTH_SHORT)
														.show();
												
												
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError arg0) {
										// A network or server error keeps the row and only asks
										// the user to try again.
										Log.e("关注按钮返回值", arg0
												.toString());
										Toast.makeText(mActivity, "似乎什么地方出了问题，请重试看看！",
												Toast.LENGTH_SHORT)
												.show();
									}
								});
						app.addToRequestQueue(jor);
			        }
			    })
			    .setNegativeButton("取消", null)
			    .show();
				
			}
			
		});
		
		imageLoader.displayImage(
				item.getAvatar(),
				holder.avatar);
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity,ActorDetailActivity.class);
				Bundle data = new Bundle();
				 // person_id must parse as an int, or Integer.parseInt throws before the activity
				 // starts.
				 data.putInt("person_id", Integer.parseInt(item.getPerson_id()));
				 data.putString("actor_name", item.getTitle());
				 intent.putExtras(data);
				 mActivity.startActivity(intent);
				
			}
			
		});
		
		return convertView;
	}

	/**
	 * Holds the row's views so that recycled rows skip the lookups.
	 */
	private static class ViewHolder{
		
		ImageView avatar;
		TextView person_id;
		TextView index;
		TextView name;
		ImageView followBtn;
		
	}
	
}
