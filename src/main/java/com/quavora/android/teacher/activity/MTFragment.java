/*
 * Lists the teacher's site-box messages in a fragment and reloads them each time it resumes while
 * a network connection exists. initUserData requests the list with the stored phone and minid, and
 * success parses the JSON array into MTMessage rows, appends them to data and sets a fresh
 * MTAdapter over it. minid is reset to "0" before every full reload, and afterwards holds the id
 * of the last item received. A NetReceiver is registered for connectivity changes between onStart
 * and onStop and is given the error bar view.
 */
package com.quavora.android.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.model.MTMessage;
import com.quavora.android.teacher.service.NetReceiver;
import com.quavora.android.teacher.util.GetByAsyncTask;
import com.quavora.android.teacher.util.GetByAsyncTask.OnSuccessListencer;
import com.quavora.android.teacher.util.L;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.util.TimeUtil;
import com.quavora.android.teacher.view.XListView;
import com.quavora.android.teacher.view.XListView.IXListViewListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTFragment extends Fragment implements OnClickListener,
		OnSuccessListencer {
	private LayoutInflater mInflater;
	private View backView;

	private XListView xListView;
	private ProgressBar pb;
	private View mNetErrorView;
	private TextView mEmpty;
	/**
	 * Shared by success, which appends to it, and by the adapter, which holds the same list.
	 * onResume clears it before reloading so old rows do not repeat.
	 */
	private List<MTMessage> data = new ArrayList<MTMessage>();
	private MTAdapter mAdapter;
	private NetReceiver receiver = new NetReceiver();
	private Context context;
	private JxtApplication mApplication;
	
	private SharePreferenceUtil mSpUtil;
	
	private String params;
	/**
	 * Sent as the minid query value. It is "0" for a full reload and otherwise the id of the last
	 * item in the previous response.
	 */
	private String minid = "0";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_mtfragment, container, false);
		// Taken from the container, so this fragment must be added with a parent view. The
		// lifecycle methods below use this context for the receiver and network checks.
		context = container.getContext();
		initView(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = JxtApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
	}

	/**
	 * Registration here must stay paired with the unregister call in onStop; unregistering a
	 * receiver that was never registered throws IllegalArgumentException.
	 */
	@Override
	public void onStart() {

		super.onStart();
		context.registerReceiver(receiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Override
	public void onStop() {
		super.onStop();
		context.unregisterReceiver(receiver);
	}

	/**
	 * Resets the paging and empties the list, then notifies the existing adapter so the old rows
	 * disappear before the new request finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (NetUtil.isNetConnected(context)) {
			minid = "0";//重置
			data.clear();//清空集合
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			initUserData();
		} 
	}

	/**
	 * The progress bar stays visible until success runs.
	 */
	private void initUserData() {
		pb.setVisibility(View.VISIBLE);
		params = "phone=" + mSpUtil.getPhone() + "&minid=" + minid;
		new GetByAsyncTask(mMTUrl, params).setListencer(this).get();
	}

	private final String mMTUrl = "http://app.homeschool.example/handler/TCuser/TcMtList.ashx";

	private void initView(View view) {
		mInflater = LayoutInflater.from(getActivity());
		TextView titleView = (TextView) view.findViewById(R.id.ivTitleName);
		titleView.setText("网站信箱");
		pb = (ProgressBar) view.findViewById(R.id.pb);
		backView = view.findViewById(R.id.ivTitleBtnLeft);
		backView.setVisibility(View.GONE);
		mNetErrorView = view.findViewById(R.id.net_status_bar_top);
		mNetErrorView.setOnClickListener(this);
		// Gives the receiver the bar it works with when connectivity broadcasts arrive.
		receiver.setView(mNetErrorView);

		xListView = (XListView) view.findViewById(R.id.friend_xlistview);
		mEmpty = (TextView) view.findViewById(R.id.empty);
		xListView.setEmptyView(mEmpty);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new IXListViewListener() {

			// Unlike onResume, this replaces data with a new list instead of clearing it. The
			// adapter set here still points at the old list until success builds a new one.
			@Override
			public void onRefresh() {
				if (NetUtil.isNetConnected(context)) {
					  minid = "0";
					  data = new ArrayList<MTMessage>();
					  initUserData();
					  xListView.setAdapter(mAdapter);
					  xListView.setRefreshTime(System.currentTimeMillis());
				} else {
					 
					  T.showShort(context, "网络未开启");
				}
				xListView.stopRefresh();
			}

			// Only logs through L.i, since load-more is disabled on this list.
			@Override
			public void onLoadMore() {

				L.i("MTFragment", "加载更多");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_status_bar_top:
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));// 打开系统设置中网络设置界面
			break;
		default:
			break;
		}
	}

	/**
	 * Each MTMessage gets an empty first argument, the "sm" text, the add_time value passed
	 * through TimeUtil.isYeaterday, and a fixed label. A missing key or a date that cannot be
	 * parsed stops the loop and is reported instead.
	 */
	@Override
	public void success(String result) {
		pb.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					MTMessage mms = new MTMessage("", jo.getString("sm"), 
							TimeUtil.isYeaterday(jo.getString("add_time")), "3G家校通");
					data.add(mms);
					// Keeps the id of the last array element. For example, items with ids 9, 7 and
					// 4 leave minid as "4"; an empty array leaves minid unchanged.
					if (i+1 == size) {
						//记录最后一条的id
						minid = jo.getString("id");
					}
				}
				
				// A new adapter is built over the whole accumulated list after every successful
				// response.
				mAdapter = new MTAdapter(data);
				xListView.setAdapter(mAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
				T.showShort(context, "加载失败");
			} catch (ParseException e) {
				e.printStackTrace();
				T.showShort(context, "加载失败");
			}
		} else {
			T.showShort(context, "数据已全部加载");
		}
	}

	public class MTAdapter extends BaseAdapter {
		private List<MTMessage> data;

		public MTAdapter(List<MTMessage> data) {
			this.data = data;
		}

		@Override
		public int getCount() {

			return data == null ? 0 : data.size();
		}

		@Override
		public MTMessage getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		
		/**
		 * Appends the given rows to the adapter's list, which is also the fragment's data list
		 * when built from success.
		 */
		public void setData(List<MTMessage> dataList) {
			this.data.addAll(dataList);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_mt,
						null);
				vh = new ViewHolder();
				vh.dateTextView = (TextView) convertView
						.findViewById(R.id.txt_date);
				vh.fromTextView = (TextView) convertView
						.findViewById(R.id.txt_from);
				vh.txtTextView = (TextView) convertView
						.findViewById(R.id.txt_mt);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			MTMessage sms = getItem(position);
			vh.dateTextView.setText(sms.getTime());
			vh.fromTextView.setText(sms.getFrom());
			vh.txtTextView.setText(sms.getContent());

			return convertView;
		}

		private class ViewHolder {
			public TextView dateTextView;
			public TextView fromTextView;
			public TextView txtTextView;
		}

	}
}
