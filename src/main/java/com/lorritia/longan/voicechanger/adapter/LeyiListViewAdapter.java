/*
 * Binds a list of recorded clips to reusable rows, showing each clip's time, date, effect icon and
 * playback length. It forwards delete, detail and play/pause taps to the listeners given at
 * construction. getView inflates a row only when no recycled view is offered, stores a ViewHolder
 * as that row's tag, and then calls init to rebind the row on every call. Which row shows the stop
 * icon depends on two things: the selected position held by each adapter and the playing flag
 * shared by all adapters. Both setters call notifyDataSetChanged so that visible rows redraw.
 */
package com.lorritia.longan.voicechanger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritia.common.PhoneUtils;
import com.lorritia.longan.voicechanger.R;
import com.lorritia.longan.voicechanger.data.PublicConstantPool;
import com.lorritia.longan.voicechanger.entity.InfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds recorded clips to list rows. The ViewHolder is an inner class so it reaches this adapter's
 * context and listeners; only the playing flag is static and shared by every adapter.
 */
public class LeyiListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<InfoEntity> object;
	private Context context;
	/**
	 * Index of the row whose play button may show the stop icon. It starts at 0 and becomes -1
	 * after the only remaining row is removed.
	 */
	private int currentSelectedPosition = 0;

	onDeleteListener deleteListener;

	/**
	 * Static, so setPlaying on one adapter changes the icon that every adapter draws, though only
	 * the calling adapter is told to redraw.
	 */
	private static boolean isPlaying = false;

	public interface onDeleteListener {
		void onDelete(int position);
	}

	onBtnClickListener onBtnClickListener;

	public interface onBtnClickListener {
		public void onPlayOrPauseBtnClick(int position);

		public void onShowDetail(int position);
	}

	class ViewHolder {

		RelativeLayout left;
		RelativeLayout right;

		ImageView imgPlay;
		ImageView imgEffection;
		ImageView imgShowDetail;

		TextView txtTime;
		TextView txtDate;
		TextView txtTimeLength;

		TextView txtDelete;

		public ViewHolder(View convertView) {
			left = convertView.findViewById(R.id.relativeLayout_item_left);
			right = convertView.findViewById(R.id.relativeLayout_item_right);

			imgPlay = convertView.findViewById(R.id.imageView_play_stop);
			imgEffection = convertView.findViewById(R.id.imageView_effection);
			imgShowDetail = convertView.findViewById(R.id.imageView_showDetial);

			txtTime = convertView.findViewById(R.id.textView_time);
			txtDate = convertView.findViewById(R.id.textView_date);
			txtTimeLength = convertView.findViewById(R.id.textView_timeLength);

			txtDelete = convertView.findViewById(R.id.textview_delete);

			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			left.setLayoutParams(lp1);

			// Reads the adapter's context; the right pane gets a fixed width of
			// changePixelToDp(context, 100).
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(PhoneUtils.changePixelToDp(context, 100), LinearLayout.LayoutParams.MATCH_PARENT);
			right.setLayoutParams(lp2);
		}

		public void init(InfoEntity entity, int currentSelectedPosition, final int position) {

			// Rows that are not selected always show the start icon. The selected row shows stop
			// only while the shared playing flag is set.
			if (currentSelectedPosition != position) {
				imgPlay.setImageResource(R.drawable.btn_start);
			} else {
				if (LeyiListViewAdapter.isPlaying) {
					imgPlay.setImageResource(R.drawable.btn_stop);
				} else {
					imgPlay.setImageResource(R.drawable.btn_start);
				}
			}

			// The effect position indexes the small icon table, so it must lie in 0 to 7 or this
			// throws ArrayIndexOutOfBoundsException.
			imgEffection.setImageResource(PublicConstantPool.EFFECTION_SMALL_ID[entity.getEffectionPosition()]);

			txtTime.setText(entity.getTime());
			txtDate.setText(entity.getDate("."));
			// Shows the played-back length rounded to whole seconds, e.g. a length of 10 at speed
			// 2 shows "5s".
			txtTimeLength.setText(Math.round(entity.getTimeLength() / entity.getSpeed()) + "s");

			// Listeners are replaced on every bind, so a recycled row reports the position it now
			// shows rather than the one it was inflated for.
			txtDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null)
						deleteListener.onDelete(position);
				}
			});

			imgShowDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onBtnClickListener != null)
						onBtnClickListener.onShowDetail(position);
				}
			});

			imgPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onBtnClickListener != null) {
						onBtnClickListener.onPlayOrPauseBtnClick(position);
					}
				}
			});

		}

	}

	public LeyiListViewAdapter(Context context, onDeleteListener deleteListener, onBtnClickListener onBtnClickListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		object = new ArrayList<InfoEntity>();
		this.deleteListener = deleteListener;
		this.onBtnClickListener = onBtnClickListener;
	}

	@Override
	public int getCount() {
		return object.size();
	}

	@Override
	public Object getItem(int position) {
		return object.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final InfoEntity entity = object.get(position);

		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once for each inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_record_list, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.init(entity, currentSelectedPosition, position);

		return convertView;
	}

	public void setCurrentSelectedPosition(int currentSelectedPosition) {
		this.currentSelectedPosition = currentSelectedPosition;
		notifyDataSetChanged();
	}

	public void setData(List<InfoEntity> data) {
		if (data != null) {
			// Keeps the caller's list itself rather than a copy, so later add and remove calls
			// change that list too. A null argument is ignored and the old data stays.
			object = data;
			notifyDataSetInvalidated();
		}
	}

	public List<InfoEntity> getData() {
		return object;
	}

	public void add(InfoEntity entity) {
		if (entity != null) {
			object.add(entity);
			notifyDataSetChanged();
		}
	}

	public void remove(InfoEntity entity) {
		// Removes the first equal entry and redraws only if something was removed. The selected
		// position is left unchanged.
		if (object.remove(entity)) {
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		// The list's remove(int) returns the removed entry; on an ArrayList it throws for an index
		// outside 0 to size-1.
		InfoEntity ie = object.remove(position);
		if (ie != null) {
			// Keeps the selection on the row that slides into the removed slot, or moves it up one
			// when the last row went. For example, removing index 2 of 3 selects 1, and removing
			// the only row selects -1.
			if (position == object.size()) {
				setCurrentSelectedPosition(position - 1);
			} else {
				setCurrentSelectedPosition(position);
			}
		}
	}

	public int getCurrentSelectedPosition() {
		return currentSelectedPosition;
	}

	public void setPlaying(boolean isPlaying) {
		LeyiListViewAdapter.isPlaying = isPlaying;
		notifyDataSetChanged();
	}
}
