/*
 * Binds each favourite to the collect_item layout, showing its title, its abstract, and a picture
 * loaded by ImageLoader or a default one. Recycled rows take their ViewHolder back from the view
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.oblarel.wed.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.wed.ansyimage.ImageLoader;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.CollecNewProInfo;

import java.util.List;

/**
 * 收藏列表的适配器。用的就是传进来的那个列表，调用方从中删除后 notifyDataSetChanged 即可。
 */
public class SwipeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<CollecNewProInfo> list;
	private String telephone;

	public SwipeAdapter(Context context, List<CollecNewProInfo> list, String telephone) {
		this.mInflater = LayoutInflater.from(context);
		this.mImageLoader = new ImageLoader(context);
		this.list = list;
		this.telephone = telephone;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after the caller removes an item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collect_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.collect_img);
			holder.title = (TextView) convertView.findViewById(R.id.collect_title);
			holder.info = (TextView) convertView.findViewById(R.id.collect_abstract);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollecNewProInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.info.setText(info.getCon_abstract());
		String myimageURL = info.getImageurl();
		// With a null or empty URL the default picture is set explicitly, which also replaces any
		// picture a recycled row was still showing.
		if (myimageURL == null || myimageURL.equalsIgnoreCase("")) {
			holder.img.setImageResource(R.drawable.default_pic);
		} else {
			mImageLoader.DisplayImage(myimageURL, holder.img, false);
		}
		return convertView;
	}

	/**
	 * Holds a row's three child views so that getView can reach them without searching the layout
	 * again.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
