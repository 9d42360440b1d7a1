/*
 * Shows the teacher's message box: it fetches the teacher's messages, lists them, and lets the
 * teacher reply to one of them. onResume starts the load through initUserData, and GetByAsyncTask
 * hands the response back to success, which fills data and builds an XListAdapter. Tapping a row
 * asks for confirmation, records that row's LYID and stuid in huifuid and stuid, and shows the
 * input bar. The send button posts message 1 to sendHandler, which sends the reply on a worker
 * thread and then posts 0 or 2 back.
 */
package com.quavora.android.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.util.GetByAsyncTask;
import com.quavora.android.teacher.util.GetByAsyncTask.OnSuccessListencer;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.view.XListView;
import com.quavora.android.teacher.view.XListView.IXListViewListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言信箱界面
 */
public class LiuyanActivity extends BaseActivity implements OnClickListener,OnSuccessListencer{
	private LayoutInflater mInflater;
	private TextView titleView;
	private View backView;

	private XListView xListView;
	private ProgressBar pb;
	private View mNetErrorView;
	private TextView mEmpty;
	/**
	 * Rows parsed from the server, each a String[] of {wtime, stuname, content, LYID, stuid} in
	 * that order. getView and the reply dialog read them by these indexes.
	 */
	private List<String[]> data = new ArrayList<String[]>();
	private XListAdapter mAdapter;
	private String params;
	private EditText msgEt;
	private SharePreferenceUtil sPutil;
	private InputMethodManager imm;
	private LinearLayout huifuLayout;
	private Button sendButton;
	/**
	 * Set only by the reply dialog and read by the send thread as the lyid and stuid query values.
	 * Until a row's reply is confirmed, huifuid stays "" and stuid stays null.
	 */
	private String huifuid = "";
	private String stuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liuyan_activity);

		initView();
	}
	/**
	 * Reloads the list every time the screen comes back, but only while a network connection
	 * exists; with no connection the list is left as it was.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (NetUtil.isNetConnected(this)) {
			
			initUserData();
		}
	}
	/**
	 * Hides the soft keyboard opened from msgEt so it does not stay on screen after the activity
	 * leaves the foreground.
	 */
	@Override
	protected void onPause() {
		imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
		super.onPause();
	}
	private void initView() {
		sPutil = JxtApplication.getInstance().getSpUtil();
		imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		huifuLayout = (LinearLayout)findViewById(R.id.inputBar);
		sendButton = (Button)findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);
		backView = findViewById(R.id.ivTitleBtnLeft);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.ivTitleName);
		titleView.setText("留言信箱");

		xListView = (XListView) findViewById(R.id.friend_xlistview);
		mEmpty = (TextView) findViewById(R.id.empty);
		xListView.setEmptyView(mEmpty);
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		// Hands the error bar to BaseActivity's field of the same name as well as keeping it here.
		super.mNetErrorView = mNetErrorView;
		mNetErrorView.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		
		// Pull-to-refresh and load-more are both switched off here, so the listener below is not
		// started by those gestures from this class.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				if (NetUtil.isNetConnected(LiuyanActivity.this)) {
					  initUserData();
					  xListView.setAdapter(mAdapter);
					  xListView.setRefreshTime(System.currentTimeMillis());
				} else {
					  T.showShort(LiuyanActivity.this, R.string.net_error_tip);
				}
				xListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
		msgEt = (EditText)findViewById(R.id.msg_et);
		msgEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Keeps the send button enabled only while the box holds at least one character. For
			// example, clearing the text after a successful send disables it again.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
				
			}
		});
	}
	
	/**
	 * Swaps in a new empty list before each request, so the data.size() == 0 check in success
	 * accepts the coming response. The only query value is tcid from SharePreferenceUtil.
	 */
	private void initUserData() {
		pb.setVisibility(View.VISIBLE);
		data = new ArrayList<String[]>();
		params = "tcid="+sPutil.getTcid();
		new GetByAsyncTask("http://app.homeschool.example/handler/TCuser/TcLeaveMsg.ashx", params).setListencer(this).get();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_status_bar_top:
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));//打开系统设置中网络设置界面
			break;
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		// Sends only when a network connection exists and the box is not empty. The actual request
		// runs off the UI thread through sendHandler message 1.
		case R.id.send_btn:
			if (NetUtil.isNetConnected(this)) {
				if (msgEt.getText().toString().length() == 0) {
					T.showShort(this, "输入一点内容嘛.");
					return;
				}
				sendHandler.sendEmptyMessage(1);
			} else {
				T.showShort(this, R.string.net_error_tip);
			}
		default:
			break;
		}
		
	}

	/**
	 * Called with the raw response text. Both paths hide the progress bar first, and a null or
	 * empty reply is reported and ends the load.
	 */
	@Override
	public void success(String reString) {
		pb.setVisibility(View.GONE);
		if (reString == null || reString.equals("")) {
			T.showShort(this, "数据已全部加载");
			return;
		}
		// Parses only into an empty list. A response that arrives after data has already been
		// filled, with no initUserData in between, is ignored.
		if (data.size() == 0) {
			try {
				JSONArray jsonArray = new JSONArray(reString);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					// getString throws JSONException when any of these five keys is missing. The
					// load then stops: rows added so far stay in data, but no new adapter is set.
					String[] sms = new String[]{jo.getString("wtime"),jo.getString("stuname"),jo.getString("content"),jo.getString("LYID"),jo.getString("stuid")};
					data.add(sms);
				}
				// The adapter keeps a reference to this same data list rather than a copy of its
				// rows.
				mAdapter = new XListAdapter(data);
				xListView.setAdapter(mAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
				T.showShort(this, "加载失败");
			}
			return;
		}
	}
	private class ViewHolder {
		public TextView dateTextView;
		public TextView fromTextView;
		public TextView txtTextView;
	}
	/**
	 * Binds the String[] rows to list_item views and attaches the reply dialog to each row.
	 */
	public class XListAdapter extends BaseAdapter {
		private List<String[]> data;

		public XListAdapter(List<String[]> data) {
			this.data = data;
		}

		/**
		 * Appends the given rows to the list the adapter already holds.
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

		/**
		 * Reuses recycled views through the ViewHolder stored in the view's tag, so findViewById
		 * runs only when a view is first inflated.
		 */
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
			final String[] sms = getItem(position);
			vh.dateTextView.setText(sms[0]);
			vh.fromTextView.setText(sms[1]);
			vh.txtTextView.setText(sms[2]);
			// A new listener is set on every bind, so a recycled view always replies to the row it
			// currently shows, not to the row it was first built for.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LiuyanActivity.this);
					builder.setMessage("是否回复信息?").setPositiveButton("回复", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 3 is LYID and index 4 is stuid, which fixes the target of the
							// next reply.
							huifuid = sms[3];
							stuid = sms[4];
							huifuLayout.setVisibility(View.VISIBLE);
							
						}
					}).setNegativeButton("取消", null).create().show();
				}
			});
			return convertView;
		}
	}
	private final String URL = "http://app.homeschool.example/handler/TCuser/TcLeaveSend.ashx";
	/**
	 * A Handler built with no arguments runs on the thread that creates the activity. Messages 0
	 * and 2, posted from the worker thread, are therefore handled on that thread and may update
	 * views.
	 */
	private Handler sendHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				msgEt.setText("");
				T.showShort(LiuyanActivity.this, "回复成功");
				break;
			case 2:
				T.showShort(LiuyanActivity.this, "回复失败");
				break;
			case 1:
				// The request is blocking, so it runs on its own thread. The message text is
				// URL-encoded as UTF-8 before it is put into the query.
				new Thread(){
					public void run() {
						try{
							String r = NetUtil.getSend(URL, "lyid="+huifuid+"&tcid="+sPutil.getTcid()+"&stuid="+stuid+"&content="+URLEncoder.encode(msgEt.getText().toString(), "utf-8"), "utf-8");
							// Only the exact response "0" counts as success: message 0 clears the
							// box. Any other response, including null, posts 2.
							sendHandler.sendEmptyMessage("0".equals(r) ? 0 : 2);
						}catch(UnsupportedEncodingException e){
							
						}
					}
				}.start();
			default:
				break;
			}
		}
		
	};
}
