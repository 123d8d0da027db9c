/*
 * Shows an actor check-in ranking as list rows with avatar, name, check-in count and a check-in
 * button. Login state and user id are read once from the login_pref preferences in the
 * constructor, so a later login is not seen until a new adapter is built. Tapping the button sends
 * a GET request through the application's request queue. On success it updates the model, the
 * remaining count kept in XunyiApplication and a counter view in MainActivity, then redraws the
 * rows. Tapping elsewhere on a row opens ActorDetailActivity for that actor.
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
import com.daltanex.xunyi.MainActivity;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.XunyiApplication;
import com.daltanex.xunyi.models.ActorCheckinRankModel;
import com.daltanex.xunyi.utils.CircleImageView;
import com.daltanex.xunyi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StarCheckinRankAdapter extends BaseAdapter {
  private Activity mActivity;
  private ArrayList<ActorCheckinRankModel> mData;
  private LayoutInflater inflater;
  private ImageLoader imageLoader;
  private XunyiApplication app;

  /**
   * Set only by the three-argument constructor. The rank number is written only when this equals
   * qiandaoFragment; otherwise it stays null and the rank view is never set.
   */
  private String fragmentName;

  private boolean isLoggedIn;
  private int user_id;
  private static final String SHAREDPREFERENCES_LOGIN = "login_pref";

  public StarCheckinRankAdapter(Activity activity, ArrayList<ActorCheckinRankModel> data) {
    mActivity = activity;
    mData = data;

    inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader = ImageLoader.getInstance();
    app = XunyiApplication.getInstance();

    SharedPreferences pref = mActivity.getSharedPreferences(SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
    isLoggedIn = pref.getBoolean("isLoggedIn", false);
    // A missing user id defaults to 0, and the request then sends 0 as user_id.
    user_id = pref.getInt("current_user_uid", 0);
  }

  public StarCheckinRankAdapter(Activity activity, ArrayList<ActorCheckinRankModel> data, String fragmentName) {
    this(activity, data);
    this.fragmentName = fragmentName;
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
   * Caches a row's views in its tag so rebinding a recycled row skips findViewById.
   */
  private static class ViewHolder {
    protected ImageView checkin_btn;
    protected CircleImageView avatar;
    protected TextView id;
    protected TextView name;
    protected TextView num;
    protected TextView rank_num;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    final ActorCheckinRankModel model = mData.get(position);
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.raw_star_checkin_rank, null);
      holder = new ViewHolder();
      holder.rank_num = (TextView) convertView.findViewById(R.id.checkin_rank_num);
      holder.avatar = (CircleImageView) convertView.findViewById(R.id.checkin_rank_avatar);
      holder.name = (TextView) convertView.findViewById(R.id.textview_star_checkin_name);
      holder.num = (TextView) convertView.findViewById(R.id.textview_star_checkin_index_num);
      holder.checkin_btn = (ImageView) convertView.findViewById(R.id.checkin_btn);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // The avatar is loaded on every bind, so a recycled row shows this model's picture.
    imageLoader.displayImage(model.getAvatar(), holder.avatar);
    holder.name.setText(model.getTitle());
    holder.num.setText("" + model.getCheck_sum());
    if("qiandaoFragment".equals(fragmentName)){
      // The rank is one-based, so position 0 shows 1 and position 9 shows 10.
      holder.rank_num.setText("" + (position + 1));
    }
    // The listener is replaced on every bind so that a recycled row checks in the model now at
    // this position.
    holder.checkin_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isLoggedIn) {
          // When the application reports that no check-in is allowed, the limit message is shown
          // and no request is sent.
          if (app.isCheckable()) {
            String api_url = "http://appapi.host.example/user/checkin";
            Map<String, String> params = new HashMap<>();
            params.put("user_id", "" + user_id);
            params.put("person_id", "" + model.getPerson_id());
            params.put("client", "android");
            // The current time in milliseconds is sent with each request.
            params.put("auth_timestamp", "" + System.currentTimeMillis());

            // Utils.api builds the final request URL from the base URL and these parameters; the
            // result replaces api_url.
            api_url = Utils.api(params, api_url);

            // A GET request with no body. Volley delivers both callbacks on the main thread, so
            // they may touch views directly.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, api_url, null,
                    new Response.Listener<JSONObject>() {
                      @Override
                      public void onResponse(JSONObject response) {
                        Log.v("签到按钮返回值", response.toString());
                        try {
                          // A response without a status field throws JSONException, which is
                          // caught below and only printed, so the user sees no message.
                          String status = response.getString("status");
                          // Only "ok" changes state: it lowers the remaining count, marks the
                          // model checked, refreshes the counter in MainActivity and redraws the
                          // rows, so the icon changes on whichever row shows this model. "error",
                          // "exist" and "exceed" only show a message, and any other status is
                          // silently ignored.
                          if (status.equals("ok")) {
                            //更新按钮状态
                            Toast.makeText(mActivity, "签到成功", Toast.LENGTH_SHORT).show();
                            // The counter text set below reads app.getCheckLeft() after this call.
                            app.setCheckLeft();
                            model.setChecked(true);
                            //更新签到剩余次数（半透明背景按钮上的显示）
                            ((MainActivity) mActivity).mFrag.checkinNumLeft.setText("" + app.getCheckLeft());
                            // Redrawing calls getView again, which picks icon_true for this row
                            // now that the model is checked.
                            notifyDataSetChanged();
                          } else if (status.equals("error")) {
                            //签到失败，原因：response.msg
                            Toast.makeText(mActivity, "签到失败：" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                          } else if (status.equals("exist")) {
                            //已经为该艺人签到过
                            Toast.makeText(mActivity, "您今天已经为" + model.getTitle() + "签到过，请明天继续哦！", Toast.LENGTH_SHORT).show();
                          } else if (status.equals("exceed")) {
                            //今天签到已满3次
                            Toast.makeText(mActivity, "您今天签到已满3次，请明天继续哦！", Toast.LENGTH_SHORT).show();
                          }
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                      }
                    }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // On a network or server failure only a generic retry message is shown, and no
                // state changes.
                Log.e("签到按钮返回值", error.toString());
                Toast.makeText(mActivity, "似乎什么地方出了问题，请重试看看！", Toast.LENGTH_SHORT).show();
              }
            });

            // Nothing is sent until the request is added to the shared queue.
            app.addToRequestQueue(jsonRequest);
          } else {
            Toast.makeText(mActivity, "您今天签到已满3次，请明天继续哦！", Toast.LENGTH_SHORT).show();
            //今天签到已满3次
          }

        } else {
          // A user who is not logged in gets a dialog and no request is made.
          popAlert();
        }
      }
    });

    // The icon is chosen from the model on every bind, so a recycled row never keeps the previous
    // row's checked icon.
    if (model.isChecked()) {
      holder.checkin_btn.setImageResource(R.drawable.icon_true);
    } else {
      holder.checkin_btn.setImageResource(R.drawable.checkin_btn);
    }

    // The row click passes the actor's person id and name to the detail screen.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mActivity, ActorDetailActivity.class);
        Bundle data = new Bundle();
        data.putInt("person_id", model.getPerson_id());
        data.putString("actor_name", model.getTitle());
        intent.putExtras(data);
        mActivity.startActivity(intent);
      }
    });

    return convertView;
  }

  /**
   * Shows a single-button dialog; the button has no listener, so pressing it only closes the
   * dialog.
   */
  private void popAlert() {
    new AlertDialog.Builder(mActivity)
            .setTitle("您还未登录，请登录后尝试该操作")
            .setPositiveButton("确认", null)
            .show();
  }
}
