/*
 * Lists messages already sent, fetched from a server endpoint with schid, spnumber and a paging
 * cursor. Each resume while connected and each pull-to-refresh calls initUserData. That method
 * shows the progress bar, resets the cursor and the list, and starts an async GET that reports
 * back through success(). success() parses a JSON array into rows, moves minid to the last row's
 * id and installs a fresh adapter. Load-more is switched off, and every request sends minid 0.
 */
package com.quavora.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 已发信息
 *
 */
public class YifaxinxiActivity extends BaseActivity implements View.OnClickListener, GetByAsyncTask.OnSuccessListencer {

	/**
	 * Used by the adapter to inflate list rows.
	 */
	private LayoutInflater mInflater;
	private TextView mEmpty;
	/**
	 * Each row is {add_time, id, sm_txt}. Each load starts a new list, which the response fills.
	 */
	private List<String[]> data = new ArrayList<String[]>();
	private SharePreferenceUtil sPutil;
	private XListAdapter mAdapter;
	private XListView xListView;
	/**
	 * This is the paging cursor sent with each request. Each load starts it at "0"; it is then
	 * replaced by the id of the last row received.
	 */
	private String minid = "0";
	/**
	 * Query string of the latest request, rebuilt in initUserData.
	 */
	private String params;
	private ProgressBar pb;
	private TextView titleView;
	private View backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjx_activity);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume while connected loads the list again from the start.
		if (NetUtil.isNetConnected(this)) {
			initUserData();
		}
	}

	private void initView() {
		sPutil = JxtApplication.getInstance().getSpUtil();
		mInflater = LayoutInflater.from(this);
		backView = findViewById(R.id.ivTitleBtnLeft);
		backView.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.ivTitleName);
		titleView.setText("已发信息");
		xListView = (XListView) this.findViewById(R.id.friend_xlistview);
		mEmpty = (TextView) this.findViewById(R.id.empty);
		xListView.setEmptyView(mEmpty);
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		mNetErrorView.setOnClickListener(this);
		pb = (ProgressBar)findViewById(R.id.pb);
		xListView.setPullRefreshEnable(true);
		// Load-more is off; onLoadMore only logs.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (NetUtil.isNetConnected(YifaxinxiActivity.this)) {
					//获取后台数据
					initUserData();
					//刷新列表
					xListView.setAdapter(mAdapter);
					xListView.setRefreshTime(System.currentTimeMillis());
				} else {
					T.showShort(YifaxinxiActivity.this, R.string.net_error_tip);
				}
				// Called at once on both branches, since the request's result is not awaited here.
				xListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				L.i("MTFragment", "加载更多");
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initUserData() {
		pb.setVisibility(View.VISIBLE);
		// Reset before params is built, so each request carries minid=0.
		minid = "0";
		// The old adapter keeps its own list, so the rows already shown stay on screen until
		// success() replaces the adapter.
		data = new ArrayList<String[]>();
		params = "schid=" + sPutil.getSchid() + "&spnumber=" + sPutil.getSpnumber()
				+ "&minid=" + minid;
		new GetByAsyncTask("http://app.school-notice.example/handler/TCuser/TcSendLog.ashx", params).setListencer(this).get();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_status_bar_top:
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.ivTitleBtnLeft:
			YifaxinxiActivity.this.finish();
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
		/**
		 * Holds the same list object given to the constructor; setData appends into that list.
		 */
		private List<String[]> data;

		public XListAdapter(List<String[]> data) {
			this.data = data;
		}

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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.listview_item_mt, null);
				holder = new ViewHolder();
				holder.dateTextView = (TextView) contentView.findViewById(R.id.txt_date);
				holder.fromTextView = (TextView) contentView.findViewById(R.id.txt_from);
				holder.txtTextView = (TextView) contentView.findViewById(R.id.txt_mt);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			String[] sms = this.getItem(position);
			holder.dateTextView.setText(sms[0]);
			// The "from" field shows the row's id, column 1.
			holder.fromTextView.setText(sms[1]);
			holder.txtTextView.setText(sms[2]);
			return contentView;
		}

	}

	@Override
	public void success(String result) {
		pb.setVisibility(View.GONE);
		// An empty response is read as nothing more to load, and the current list is kept.
		if (TextUtils.isEmpty(result)) {
			T.showShort(YifaxinxiActivity.this, "数据已全部加载");
		} else {
			JSONArray array;
			try {
				array = new JSONArray(result);
				JSONObject object;
				int length = array.length();
				for (int i = 0; i < length; i++) {
					object = array.getJSONObject(i);
					String[] sms = new String[3];
					sms[0] = object.getString("add_time");
					sms[1] = object.getString("id");
					sms[2] = object.getString("sm_txt");
					data.add(sms);
					// Example: three rows with ids 9, 7 and 4 leave minid at "4".
					if (i + 1 == length) {
						minid = object.getString("id");
					}
				}
				// A fresh adapter over the new list replaces the old one on each response.
				mAdapter = new XListAdapter(data);
				xListView.setAdapter(mAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
				T.showShort(YifaxinxiActivity.this, "加载失败");
			}
		}
	}
}
