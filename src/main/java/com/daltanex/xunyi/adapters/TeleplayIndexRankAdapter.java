/*
 * Binds a teleplay ranking list to rows showing rank, title and play count, reusing row views
 * through a ViewHolder stored in each view's tag. The rank comes from the list position, so the
 * order of the caller's list decides the ranks shown.
 */
package com.daltanex.xunyi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltanex.xunyi.R;
import com.daltanex.xunyi.models.TeleplayIndexRankModel;

import java.util.ArrayList;

public class TeleplayIndexRankAdapter extends BaseAdapter {
  private Activity mActivity;
  private ArrayList<TeleplayIndexRankModel> data;
  private LayoutInflater inflater;

  public TeleplayIndexRankAdapter(Activity activity, ArrayList<TeleplayIndexRankModel> data) {
    mActivity = activity;
    this.data = data;

    inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  private static class ViewHolder {
    protected TextView rank;
    protected TextView title;
    protected TextView play_num;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    final TeleplayIndexRankModel model = data.get(position);
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.raw_teleplay_index_rank, null);
      holder = new ViewHolder();
      holder.rank = (TextView) convertView.findViewById(R.id.teleplay_rank_num);
      holder.title = (TextView) convertView.findViewById(R.id.teleplay_rank_title);
      holder.play_num = (TextView) convertView.findViewById(R.id.teleplay_play_num);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // The rank is position plus one, so the first item shows 1.
    holder.rank.setText( "" + (position + 1));
    holder.title.setText(model.getTitle());
    // play count shown in units of ten thousand
    float tmp = Float.parseFloat("" + model.getPlay_num()) / 10000;
    // The cast truncates: a play count of 1234567 gives 123.4567 and shows 123(万), and any count
    // under 10000 shows 0(万).
    holder.play_num.setText((int)tmp + "(万)");

    return convertView;
  }

}
