/*
 * Binds a list of JuyouliaoModel items to list rows showing title, author, intro, like and comment
 * counts, date and an image marker. Row views are reused through a ViewHolder kept in each view's
 * tag. Tapping a row opens JuyouliaoDetailActivity for that item. The adapter keeps the caller's
 * list by reference, so changes to it appear after the list is redrawn.
 */
package com.daltanex.xunyi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltanex.xunyi.JuyouliaoDetailActivity;
import com.daltanex.xunyi.R;
import com.daltanex.xunyi.models.JuyouliaoModel;

import java.util.ArrayList;

public class JuyouliaoAdapter extends BaseAdapter {
  private Activity mActivity;
  private ArrayList<JuyouliaoModel> data;
  private LayoutInflater inflater;
  private ImageLoader imageLoader;

  public JuyouliaoAdapter(Activity activity, ArrayList<JuyouliaoModel> data) {
    mActivity = activity;
    this.data = data;

    inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader = ImageLoader.getInstance();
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
    // The id is the position, so an item's id changes if the list is reordered.
    return position;
  }

  /**
   * Holds a row's child views so findViewById runs only when a row is first inflated, not on every
   * bind.
   */
  static class ViewHolder {
    ImageView has_image;
    protected TextView title;
    protected TextView user_name;
    protected TextView intro;
    protected TextView like_number;
    protected TextView comment_number;
    protected TextView date;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    final JuyouliaoModel item = data.get(position);
    // A new row is inflated only when the list offers no recycled view; otherwise the holder saved
    // in the tag is reused.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.raw_juyouliao_item, null);
      holder = new ViewHolder();
      holder.has_image = (ImageView) convertView.findViewById(R.id.juyouliao_with_image);
      holder.title = (TextView) convertView.findViewById(R.id.juyouliao_title);
      holder.user_name = (TextView) convertView.findViewById(R.id.juyouliao_user_name);
      holder.intro = (TextView) convertView.findViewById(R.id.juyouliao_intro);
      holder.like_number = (TextView) convertView.findViewById(R.id.juyouliao_like_number);
      holder.comment_number = (TextView) convertView.findViewById(R.id.juyouliao_comment_number);
      holder.date = (TextView) convertView.findViewById(R.id.juyouliao_date);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }


    holder.title.setText(item.getTitle());
    holder.user_name.setText(item.getUser_name());
    holder.intro.setText(item.getIntro());
    // Concatenating with an empty string turns the count into text; passing the int straight to
    // setText would make Android look it up as a string resource id.
    holder.like_number.setText("" + item.getLike_num());
    holder.comment_number.setText("" + item.getComment_num());
    holder.date.setText(item.getDate());

    // The image marker is set on every bind, so a recycled row hides it for an item with no image.
    if(item.isHas_image()){
      holder.has_image.setVisibility(View.VISIBLE);
    }else{
      holder.has_image.setVisibility(View.GONE);
    }

    // The listener is replaced on every bind, so a recycled row opens the item now at this
    // position, which the click reads through the captured final item.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mActivity, JuyouliaoDetailActivity.class);
        Bundle data = new Bundle();
        // Only the news id is passed, under the key news_id.
        data.putInt("news_id", item.getNews_id());
        intent.putExtras(data);
        mActivity.startActivity(intent);
      }
    });

    return convertView;
  }

}
