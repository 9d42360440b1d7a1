/*
 * Adapts a list of string arrays to a list view, showing only the first element of each array as
 * the row text. Rows are inflated from list_item_ly_tc once and then reused through convertView,
 * and each item id equals its position.
 */
package com.quavora.android.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavora.android.teacher.R;

/**
 * 班级选择列表，每项显示数组的第一个元素
 */
public class ArrayAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so changes to the caller's list appear after notifyDataSetChanged; every
	 * array needs at least one element, or getView throws when it reads index 0.
	 */
	private ArrayList<String[]> mData;

	public ArrayAdapter(Context context, ArrayList<String[]> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String[] getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_ly_tc, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tcTextView);
		textView.setText(mData.get(position)[0]);
		return convertView;
	}
}
