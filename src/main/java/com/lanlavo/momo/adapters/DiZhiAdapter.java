/*
 * Lists map POI results by name and address and keeps one row selected, which it marks by showing
 * imageView1. A click stores the row's position in selectedPosition and calls
 * notifyDataSetChanged, so every visible row rebinds and only the matching row shows the mark. upa
 * moves the selection back to the first row. The adapter keeps the caller's list as given, so
 * changes to that list appear after the next notifyDataSetChanged.
 */
package com.lanlavo.momo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lanlavo.momo.Activity.DiZhiActivity;
import com.lanlavo.momo.R;

import java.util.List;

public class DiZhiAdapter extends BaseAdapter {
	List<PoiInfo> poiInfoList;
	DiZhiActivity activity;

	public DiZhiAdapter(DiZhiActivity activity, List<PoiInfo> poiInfoList) {
		this.activity = activity;
		this.poiInfoList = poiInfoList;
	}

	@Override
	public int getCount() {
		return poiInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_dizhi, null);
			Holder h = new Holder();
			h.tvname = (TextView) convertView.findViewById(R.id.tv_name);
			h.tvaddress = (TextView) convertView.findViewById(R.id.tv_address);
			h.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(h);
		}
		// Read for both new and recycled views, because the branch above stores the holder as the
		// tag.
		Holder h = (Holder) convertView.getTag();
		h.tvname.setText(poiInfoList.get(position).name);
		h.tvaddress.setText(poiInfoList.get(position).address);
		if (selectedPosition == position) {
			h.imageView1.setVisibility(View.VISIBLE);
		} else {
			h.imageView1.setVisibility(View.GONE);
		}

		// Set again on each bind, not once per view, so that a recycled view captures its current
		// position rather than the old one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Starts at 0, so the first row is marked before any click. The field is public, so code
	 * outside this class can read or set the choice.
	 */
	public int selectedPosition = 0;// 记录点击位置

	/**
	 * Resets the mark to the first row and redraws; if the list is empty, no row shows the mark.
	 */
	public void upa() {
		selectedPosition = 0;
		notifyDataSetChanged();
	}

	static class Holder {
		TextView tvname;
		TextView tvaddress;
		ImageView imageView1;
	}

}
