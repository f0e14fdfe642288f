/*
 * Feeds one image per voice effect to a grid and highlights the chosen one. setCurrentPosition
 * moves the highlight and redraws the grid.
 */
package com.lorritia.longan.voicechanger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorritia.longan.voicechanger.data.PublicConstantPool;

/**
 * The effect grid: one image per effect, the chosen one from EFFECTION_CHOOSE_ID, the others from
 * EFFECTION_ID.
 */
public class LeyiGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Effect 0 is highlighted until setCurrentPosition is called.
	 */
	private int currentPosition = 0;

	public LeyiGridViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count comes from EFFECTION_ID, so EFFECTION_CHOOSE_ID must have at least as many
		// entries.
		return PublicConstantPool.EFFECTION_ID.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is its own position, which callers use as the effect index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, which assumes the grid only hands back ImageViews created
		// here.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setImageResource(position == currentPosition ? PublicConstantPool.EFFECTION_CHOOSE_ID[position] : PublicConstantPool.EFFECTION_ID[position]);
		return imageView;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		// Redrawing lets getView swap the images of the previously and newly chosen cells.
		notifyDataSetChanged();
	}
}
