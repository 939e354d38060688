/*
 * Backs a grid of local video files given as path strings. Each cell shows a 100 by 100
 * centre-cropped bitmap loaded by Glide, with a video marker on top. Contents are replaced as a
 * whole by addAll or emptied by clear, and both refresh the grid.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorrelix.kriyoschool.R;

import java.io.File;
import java.util.ArrayList;

public class CustomVideoAdapter extends BaseAdapter {
    private Context mContext;

	private LayoutInflater infalter;
	/**
	 * Owned by the adapter; addAll copies entries into it, so later changes to the caller's list
	 * are not seen here.
	 */
	private ArrayList<String> data = new ArrayList<>();

	private Context context;

    public CustomVideoAdapter(Context applicationContext) {

		infalter = (LayoutInflater) applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = applicationContext;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever addAll replaces the contents.
		return position;
	}

	public class ViewHolder {
		ImageView imgQueue,videoSymbol;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are inflated and cached in the tag only when no view is recycled. The marker is
		// made visible here once because nothing hides it later.
		if (convertView == null) {
			convertView = infalter.inflate(
					R.layout.gallery_item, null);
			holder = new ViewHolder();

			holder.imgQueue = convertView.findViewById(R.id.imgQueue);
			holder.videoSymbol = convertView.findViewById(R.id.video_symbol);
			holder.videoSymbol.setVisibility(View.VISIBLE);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		try{
			// The request is capped at 100 by 100 pixels and center-cropped, and
			// DiskCacheStrategy.DATA caches the source data rather than the resized result.
			RequestOptions myOptions = new RequestOptions()
					.centerCrop()
					.override(100,100)
					.diskCacheStrategy(DiskCacheStrategy.DATA);
			Glide.with(context)
					.asBitmap()
					.load(Uri.fromFile(new File(data.get(position))))
					.apply(myOptions)
					.into(holder.imgQueue);


		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Clears before copying. A null argument makes data.addAll throw after the clear; that is
	 * caught, so the grid ends up empty and still refreshes.
	 */
	public void addAll(ArrayList<String> galleryVideos) {
		try {
			data.clear();
			data.addAll(galleryVideos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
	public void clearCache() {

	}
}
