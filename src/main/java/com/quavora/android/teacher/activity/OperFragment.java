/*
 * Shows the "other plugins" menu, where each button opens its own activity through an explicit
 * Intent and the error bar opens the system Wi-Fi settings. A NetReceiver is registered for
 * connectivity changes from onStart to onStop and is given the error bar view.
 */
package com.quavora.android.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavora.android.teacher.R;
import com.quavora.android.teacher.service.NetReceiver;

public class OperFragment extends Fragment implements OnClickListener {

	private View mNetErrorView;
	private Context context;
	private NetReceiver receiver = new NetReceiver();
	private Button sjxButton;
	private Button liuyanButton;
	private Button yifaButton;
	private Button lxkfButton;
	private Button kkButton;
	private Button qidaiButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_operfragment, container,
				false);
		// Taken from the container, so the fragment must be attached with a parent view. onClick
		// and the receiver calls use this context.
		context = container.getContext();
		initView(view);
		return view;
	}

	private void initView(View view) {
		TextView titleView = (TextView) view.findViewById(R.id.ivTitleName);
		titleView.setText("其他插件");
		mNetErrorView = view.findViewById(R.id.net_status_bar_top);
		mNetErrorView.setOnClickListener(this);
		// The receiver gets the bar before onStart registers it, because onCreateView runs earlier
		// in the fragment lifecycle.
		receiver.setView(mNetErrorView);
		sjxButton = (Button)view.findViewById(R.id.sjx_button);
		sjxButton.setOnClickListener(this);
		liuyanButton = (Button)view.findViewById(R.id.liuyan_button);
		liuyanButton.setOnClickListener(this);
		yifaButton = (Button)view.findViewById(R.id.yifa_button);
		yifaButton.setOnClickListener(this);
		lxkfButton = (Button)view.findViewById(R.id.lxkf_button);
		lxkfButton.setOnClickListener(this);
		kkButton = (Button)view.findViewById(R.id.kk_button);
		kkButton.setOnClickListener(this);
		qidaiButton = (Button)view.findViewById(R.id.qidai_button);
		qidaiButton.setOnClickListener(this);
	}

	/**
	 * Must stay paired with onStop's unregisterReceiver. A second registration or an unmatched
	 * unregister would fail or leave the receiver registered.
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
	 * Maps each button id to one target activity. Clicks from unknown ids fall to default and do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_status_bar_top:
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));// 打开系统设置中网络设置界面
			break;
		case R.id.sjx_button:
			Intent intent = new Intent();
			intent.setClass(context, ShoujianxiangActivity.class);
			startActivity(intent);
			break;
		case R.id.liuyan_button:
			Intent lyIntent = new Intent();
			lyIntent.setClass(context, LiuyanActivity.class);
			startActivity(lyIntent);
			break;
		case R.id.yifa_button:
			Intent yfIntent = new Intent();
			yfIntent.setClass(context, YifaxinxiActivity.class);
			startActivity(yfIntent);
			break;
		case R.id.lxkf_button:
			Intent kfIntent = new Intent();
			kfIntent.setClass(context, KefuActivity.class);
			startActivity(kfIntent);
			break;
		case R.id.kk_button:
			Intent kkIntent = new Intent();
			kkIntent.setClass(context, KKActivity.class);
			startActivity(kkIntent);
			break;
		case R.id.qidai_button:
			Intent qunfaIntent = new Intent();
			qunfaIntent.setClass(context, QunActivity.class);
			startActivity(qunfaIntent);
			break;
		default:
			break;
		}
	}
}
