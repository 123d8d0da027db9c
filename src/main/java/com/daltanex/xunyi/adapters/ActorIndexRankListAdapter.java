/*
 * Fills a ranked list of actors; each row shows an avatar, name, current index, a rank equal to
 * its position plus one, and a follow button. Login state and user id are read from login_pref
 * once, in the constructor, so this adapter does not see a login made later. A follow tap sends a
 * request through the shared queue of XunyiApplication. An ok reply marks the model as followed
 * and redraws the rows, and the bind step then shows the followed icon and disables the button.
 * Tapping anywhere else on the row opens ActorDetailActivity for that actor.
 */
package com.daltanex.xunyi.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ActorIndexRankListAdapter extends BaseAdapter{

	
	private Activity mActivity;
	private LayoutInflater inflater;
	
	private ArrayList<ActorIndexRankModel> mData = new ArrayList<ActorIndexRankModel>();
	
	private ImageLoader imageLoader;
	private XunyiApplication app;
	
	private static final String SHAREDPREFERENCES_LOGIN = "login_pref";
	
	private boolean isLoggedIn;
	private int user_id ;

	
	public ActorIndexRankListAdapter(Activity a,ArrayList<ActorIndexRankModel> d) {
		this.mActivity = a;
		// Keeps the caller's list itself, not a copy, so changes to it show after the next
		// notifyDataSetChanged.
		this.mData = d;
		inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		SharedPreferences preferences = mActivity.getSharedPreferences(SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
		isLoggedIn = preferences.getBoolean("isLoggedIn", false);
		user_id = preferences.getInt("current_user_uid", 0);
		
		app = XunyiApplication.getInstance();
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
	 * Swaps in a new list and redraws; the old list is no longer read.
	 */
	public void refresh(ArrayList<ActorIndexRankModel> d){
		this.mData = d;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ActorIndexRankModel item = mData.get(position);
		// Rows are inflated and their views looked up once; recycled rows reuse the holder stored
		// in the view's tag.
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.raw_plaza_actor_rank, null);
			
			holder = new ViewHolder();
			
			holder.avatar = (ImageView) convertView.findViewById(R.id.actor_rank_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.actor_rank_name);
			holder.index = (TextView) convertView.findViewById(R.id.actor_rank_index_num);
			holder.rankNum = (TextView)convertView.findViewById(R.id.actor_rank_num);
			holder.followBtn = (ImageView)convertView.findViewById(R.id.actor_rank_checkin_img);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
			
		holder.name.setText(item.getTitle());
		// The model carries the index as text. The literal string "null" shows N/A; any other
		// value must parse as a float and is shown through Utils.roundnNumber with 2 as its second
		// argument.
		if(item.getCurrent_index().equals("null")){
			holder.index.setText("N/A");
		}else{
			float tmp_index = Float.parseFloat(item.getCurrent_index());
			holder.index.setText(Utils.roundnNumber(tmp_index, 2)+"");
		}
		
		// Rank comes only from the position: the row at position 0 shows 1, whatever order the
		// list holds.
		holder.rankNum.setText(position+1+"");
		
		// A new listener replaces the old one on every bind, so a recycled view always acts on the
		// item at its current position.
		holder.followBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(isLoggedIn){//判断用户是否登录
					String api_url = "http://appapi.follow-service.example/user/attentionperson";

					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", user_id +"");
					map.put("person_id", item.getPerson_id() + "");
					map.put("uaction", "follow");
					map.put("client", "android");
					map.put("auth_timestamp", System.currentTimeMillis() + "");
					
					String result = Utils.api(map, api_url);
					
					Log.e("关注艺人", result);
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
										// "ok" means a new follow, so the model is updated and the
										// rows are redrawn, which changes the icon of its row.
										// "exist" means the actor was already followed and only
										// shows a message.
										if (status.equals("ok")) {
											Toast.makeText(
													mActivity,
													"关注成功",
													Toast.LENGTH_SHORT)
													.show();
											item.setFollowed(true);
											notifyDataSetChanged();
											
										}else if("exist".equals(status)){
											Toast.makeText(
													mActivity,
													"您已经关注了"+item.getTitle()+"，可以为他签到了哦！",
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
									Log.e("关注按钮返回值", arg0
											.toString());
									Toast.makeText(mActivity, "似乎什么地方出了问题，请重试看看！",
											Toast.LENGTH_SHORT)
											.show();
								}
							});
					app.addToRequestQueue(jor);
					
				}else{
					popAlert();
				}
				
			}
			
		});
		//是否，已经关注
		if(item.isFollowed()){
			holder.followBtn.setImageResource(R.drawable.icon_true);
			holder.followBtn.setClickable(false);
		}else{
			holder.followBtn.setImageResource(R.drawable.follow_btn);
		}
		
		
		imageLoader.displayImage(
				item.getAvatar(),
				holder.avatar);
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity,ActorDetailActivity.class);
				Bundle data = new Bundle();
				 // person_id is held as a string and must parse as an int, or Integer.parseInt
				 // throws before the activity starts.
				 data.putInt("person_id", Integer.parseInt(item.getPerson_id()));
				 data.putString("actor_name", item.getTitle());
				 intent.putExtras(data);
				 mActivity.startActivity(intent);
				
			}
			
		});
		
		return convertView;
	}

	/**
	 * Caches the row's views so that getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder{
		
		ImageView avatar;
		TextView person_id;
		TextView index;
		TextView name;
		ImageView followBtn;
		TextView rankNum;
		TextView signNum;
		int checkinStatus;
		
	}
	
	/**
	 * The confirm button has no listener, so it only closes the dialog.
	 */
	private void popAlert() {
		new AlertDialog.Builder(mActivity)
				.setTitle("您还未登录，请登录后尝试该操作")
				.setPositiveButton("确认", null).show();
	}
	
}
