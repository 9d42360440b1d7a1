/*
 * Shows the teacher's inbox as a pull-to-refresh list. Each load resets paging and the row list,
 * then asks GetByAsyncTask for the first page, filtered by the stored phone number. The task
 * reports back through success, which parses the JSON array into string rows, records the last
 * row's id in minid and installs a fresh adapter over those rows. Loads run on resume and on
 * pull-down, and only while the network is connected.
 */
package com.quavora.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.util.GetByAsyncTask;
import com.quavora.android.teacher.util.L;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 收件箱
 */
public class ShoujianxiangActivity extends BaseActivity implements
		View.OnClickListener, GetByAsyncTask.OnSuccessListencer {
	private LayoutInflater mInflater;
	private View backView;
	private TextView titleView;
	/**
	 * Each row is {addtime, id, content}. initUserData replaces this list on every load, and
	 * success hands it to a new adapter.
	 */
	private List<String[]> data = new ArrayList<String[]>();
	private SharePreferenceUtil sPutil;
	private XListView xListView;
	private XListAdapter mAdapter;
	private TextView mEmpty;
	private View mNetErrorView;
	private String params;
	private ProgressBar pb;
	// 分页用的最小id
	private String minid = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjx_activity);
		initView();
	}

	/**
	 * Reloads from the first page every time the activity returns to the foreground while online.
	 */
	public void onResume() {
		super.onResume();
		if (NetUtil.isNetConnected(this)) {
			initUserData();
		}
	}

	private void initView() {
		sPutil = JxtApplication.getInstance().getSpUtil();
		mInflater = LayoutInflater.from(this);
		backView = findViewById(R.id.ivTitleBtnLeft);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.ivTitleName);
		titleView.setText("收件箱");
		xListView = (XListView) findViewById(R.id.friend_xlistview);
		mEmpty = (TextView) findViewById(R.id.empty);
		xListView.setEmptyView(mEmpty);
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		super.mNetErrorView = mNetErrorView;
		mNetErrorView.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		xListView.setPullRefreshEnable(true);
		// Pull-up is disabled, and onLoadMore only logs.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.isNetConnected(ShoujianxiangActivity.this)) {
					// The request is asynchronous, so the new rows arrive later through success,
					// which installs its own adapter.
					initUserData();
					xListView.setAdapter(mAdapter);
					xListView.setRefreshTime(System.currentTimeMillis());
				} else {
					T.showShort(ShoujianxiangActivity.this, "网络未开启");
				}
				xListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				L.i("MTFragment", "加载更多");
			}
		});
	}

	/***
	 * 加载消息历史
	 */
	private void initUserData() {
		pb.setVisibility(View.VISIBLE);
		// A new list is created rather than the old one cleared, so an adapter already on screen
		// keeps its old rows until success replaces it.
		minid = "0";
		data = new ArrayList<String[]>();
		// phone,minid
		params = "phone=" + sPutil.getPhone() + "&minid=" + minid;
		new GetByAsyncTask("http://app.school-portal.example/handler/TCuser/TcMoList.ashx", params).setListencer(this)
				.get();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_status_bar_top:
			startActivity(new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	private class ViewHolder {
		TextView dateTextView;
		TextView fromTextView;
		TextView txtTextView;
	}

	public class XListAdapter extends BaseAdapter {

		private List<String[]> data;

		public XListAdapter(List<String[]> data) {
			this.data = data;
		}

		/**
		 * Appends into the list passed to the constructor, which is the activity's own data list.
		 */
		public void setData(List<String[]> data) {
			this.data.addAll(data);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public String[] getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Row views are recycled, and the ViewHolder kept in the tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_mt, null);
				holder = new ViewHolder();
				holder.dateTextView = (TextView) convertView
						.findViewById(R.id.txt_date);
				holder.fromTextView = (TextView) convertView
						.findViewById(R.id.txt_from);
				holder.txtTextView = (TextView) convertView
						.findViewById(R.id.txt_mt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String[] sms = this.getItem(position);
			holder.dateTextView.setText(sms[0]);
			// Column 1 holds the message id, so the "from" view shows that id.
			holder.fromTextView.setText(sms[1]);
			holder.txtTextView.setText(sms[2]);
			return convertView;
		}
	}

	@Override
	public void onNotify(String title, String content) {
		super.onNotify(title, content);
		System.out.println("child notify click");
		finish();
	}

	@Override
	public void success(String reString) {
		// The progress bar is hidden on every callback. A null or empty reply only shows the "all
		// loaded" toast and leaves the list untouched.
		pb.setVisibility(View.GONE);
		if (reString != null && !reString.equals("")) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(reString);
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String[] array = new String[] {
							jsonObject.getString("addtime"),
							jsonObject.getString("id"),
							jsonObject.getString("content") };
					data.add(array);
					// 最后一条的id作为下次请求的minid
					if (i + 1 == len) {
						minid = jsonObject.getString("id");
					}
				}
				mAdapter = new XListAdapter(data);
				xListView.setAdapter(mAdapter);
			} catch (JSONException e) {
				// Rows parsed before the failing element stay in data, but no new adapter is
				// installed.
				e.printStackTrace();
				T.showShort(ShoujianxiangActivity.this, "加载失败");
			}
		} else {
			T.showShort(ShoujianxiangActivity.this, "数据已全部加载");
		}
	}
}
