/*
 * Shows users as checkable rows and keeps each row's checked state in a map keyed by position, so
 * a recycled row view never keeps another row's tick. The constructor seeds every position with
 * false, allCheck overwrites them all at once, and a click on a row writes that row's new state
 * back. Callers read the final choice through getSelectedMap.
 */
package com.quavora.android.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quavora.android.teacher.R;
import com.quavora.android.teacher.model.User;

/**
 * 群发时选择学生的列表
 */
public class QunAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<User> mData;
	// 每一行的选中状态
	private HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

	public QunAdapter(Context context, List<User> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		// Seeding is required because getView unboxes selectedMap.get(position); a position with
		// no entry would throw a NullPointerException there.
		for (int i = 0; i < data.size(); i++) {
			selectedMap.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getSelectedMap() {
		return selectedMap;
	}

	// 全选或全不选
	public void allCheck(boolean checked) {
		for (int i = 0; i < mData.size(); i++) {
			selectedMap.put(i, checked);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public User getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.qun_listview_item, parent, false);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.stuCheckBox);
		User user = mData.get(position);
		// The label is the nick alone, or for example "Tom  c123", with two spaces, when a
		// channelId is present.
		checkBox.setText(user.getChannelId() == null ? user.getNick()
				: user.getNick() + "  " + user.getChannelId());
		checkBox.setChecked(selectedMap.get(position));
		// A new listener is set on every bind so that it captures this row's current position, not
		// the position the recycled view had before.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMap.put(position, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}
}
