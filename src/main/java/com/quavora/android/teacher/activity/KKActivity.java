/*
 * Screen that lists short posts (author, time, text) fetched from a remote handler and cached in
 * KanKanDAO. On resume it fetches when online and otherwise shows the cached rows. A fetch runs
 * from initUserData, which builds the id-range query, to getHandler, which starts a worker thread
 * that downloads, parses and saves one batch into the shared data list, to uiHandler, which hides
 * the progress bar and hands the rows to the adapter. Pull-to-refresh and load-more both start
 * this same fetch.
 */
package com.quavora.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavora.android.teacher.R;
import com.quavora.android.teacher.dao.KanKanDAO;
import com.quavora.android.teacher.model.Kk;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KKActivity extends BaseActivity implements OnClickListener {

	private XListView xListView;

	private TextView mEmpty;
	private XListAdapter mAdapter;
	private LayoutInflater mInflater;
	private ProgressBar pb;
	private KanKanDAO dao;
	private List<Kk> data = new ArrayList<Kk>();
	/**
	 * Shadows the inherited field; initView copies it into super.mNetErrorView so the base class's
	 * connectivity handling can toggle it.
	 */
	private View mNetErrorView;
	/**
	 * Written on the main thread by initUserData and read by the worker thread started right
	 * afterwards.
	 */
	private String params;

	private View backView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjx_activity);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (NetUtil.isNetConnected(this)) {
			initUserData();
		} else {

			// Offline, the list is built only from what the DAO has cached.
			data = dao.get();
			// the adapter keeps its own list: the fetch thread refills data
			mAdapter = new XListAdapter(new ArrayList<Kk>(data));
			xListView.setAdapter(mAdapter);
		}
	}

	private void initView() {
		dao = new KanKanDAO(this);
		mInflater = LayoutInflater.from(this);
		backView = findViewById(R.id.ivTitleBtnLeft);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.ivTitleName);
		titleView.setText("轻松一刻");
		xListView = (XListView) findViewById(R.id.friend_xlistview);
		mEmpty = (TextView) findViewById(R.id.empty);
		xListView.setEmptyView(mEmpty);
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		super.mNetErrorView = mNetErrorView;
		mNetErrorView.setOnClickListener(this);

		pb = (ProgressBar) findViewById(R.id.pb);
		// 设置xListView的一些属性
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.isNetConnected(KKActivity.this)) {
					initUserData();
					// The fetch is asynchronous, so this re-attaches the adapter as it stands; the
					// new rows reach it later through uiHandler, and stopRefresh runs at once
					// rather than when the data lands.
					xListView.setAdapter(mAdapter);
					xListView.setRefreshTime(System.currentTimeMillis());
				} else {
					T.showShort(KKActivity.this, R.string.net_error_tip);
				}
				xListView.stopRefresh();// 停止刷新
			}

			@Override
			public void onLoadMore() {

				if (NetUtil.isNetConnected(KKActivity.this)) {
					initUserData();
					xListView.setAdapter(mAdapter);
				} else {
					T.showShort(KKActivity.this, R.string.net_error_tip);
				}
				xListView.stopLoadMore();// 停止加载
			}
		});
	}

	private void initUserData() {
		pb.setVisibility(View.VISIBLE);
		// The query carries the DAO's current id bounds; for example, if getMaxId returns 40 and
		// getMinId returns 11, params becomes maxid=40&minid=11.
		params = "maxid=" + dao.getMaxId() + "&minid=" + dao.getMinId();
		getHandler.sendEmptyMessage(0);
	}

	private Handler getHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			// Each message starts a new thread for the network call, and every such thread clears
			// and refills the same data list.
			new Thread() {
				public void run() {
					try {
						String r = NetUtil.getSend(
								"http://app.school.example/handler/kklist.ashx", params,
								"utf-8");
						// Cleared before parsing so that data holds only this batch; uiHandler
						// then appends exactly that batch.
						data.clear();
						// A null reply or the literal none means nothing new: data stays empty,
						// and uiHandler still runs so the progress bar is hidden.
						if (r == null || r.equals("none")) {
							T.showShort(KKActivity.this, "数据已全部加载");
							uiHandler.sendEmptyMessage(0);
							return;
						}
						JSONArray ja = new JSONArray(r);
						int l = ja.length();
						for (int i = 0; i < l; i++) {
							JSONObject jo = ja.getJSONObject(i);
							// getString throws if a key is missing. The catch below then drops the
							// whole batch, so nothing is saved, and reports the failure.
							Kk item = new Kk("", jo
									.getString("nc"), jo.getString("txt"), jo
									.getString("time"), jo.getString("sid"));
							data.add(item);
						}
						// Only a fully parsed batch reaches the DAO.
						dao.save(data);
						uiHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						data.clear();
						T.showShort(KKActivity.this, "加载失败");
						uiHandler.sendEmptyMessage(0);
					}

				}
			}.start();
		}
	};

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			pb.setVisibility(View.GONE);
			// On the first load the adapter is built from everything the DAO holds, which already
			// includes the batch just saved; on later loads only the new batch is appended.
			if (mAdapter == null) {
				mAdapter = new XListAdapter(dao.get());
				xListView.setAdapter(mAdapter);
			} else {
				mAdapter.setData(data);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private class ViewHolder {
		TextView timeTextView;// 发送时间
		TextView ncTextView;// 发送人
		TextView txtTextView;// 消息内容
	}

	public class XListAdapter extends BaseAdapter {
		private List<Kk> data;

		public XListAdapter(List<Kk> data) {
			this.data = data;
		}

		/**
		 * Appends rather than replaces, so rows pile up across fetches; an empty batch leaves the
		 * list unchanged.
		 */
		public void setData(List<Kk> data) {

			this.data.addAll(data);

		}

		@Override
		public int getCount() {

			// A null list shows as zero rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Kk getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids shift whenever rows are added in front.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Kk item = getItem(position);
			 
			ViewHolder holder;
			// Rows are inflated once; recycled views carry their ViewHolder in the tag, so
			// findViewById runs only when a row is created.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_kk, null);
				holder = new ViewHolder();
				holder.timeTextView = (TextView) convertView
						.findViewById(R.id.sjTextView);
				holder.ncTextView = (TextView) convertView
						.findViewById(R.id.ncTextView);
				holder.txtTextView = (TextView) convertView
						.findViewById(R.id.txtTextView);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ncTextView.setText(item.getAuthor());
			holder.timeTextView.setText(item.getTime());
			holder.txtTextView.setText(item.getTxt());
		
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The network-error bar opens Wi-Fi settings, and the left title button closes the screen.
		case R.id.net_status_bar_top:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			break;
		}

	}
}
