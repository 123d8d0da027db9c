/*
 * Shows a list of image addresses, one image per row, loading each one through the shared
 * ImageLoader that XunyiApplication sets up. The caller's list is kept as it is, and each row's
 * view is inflated once and then reused through a ViewHolder.
 */
package com.daltanex.xunyi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltanex.xunyi.R;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter{

	private Activity mActivity;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	private ArrayList<String> data;
	
	public AlbumListAdapter(Activity a, ArrayList<String> d) {
		
		this.mActivity = a;
		this.data = d;
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		String item = data.get(position);
		
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.raw_album_item, null);
			
			 holder = new ViewHolder();
			
			holder.image = (ImageView) convertView.findViewById(R.id.raw_album_item);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Loading runs off the main thread through the loader's caches, so the row is returned
		// before its image appears.
		imageLoader.displayImage(item, holder.image);
			
		return convertView;
	}

	static class ViewHolder{
		
		ImageView image;
		
	}
	
}
