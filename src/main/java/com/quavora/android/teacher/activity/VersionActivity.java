/*
 * Shows the installed version name and checks a server for a newer version code. Tapping the
 * version row while connected shows a loading dialog and posts to versionHandler. A worker thread
 * in versionHandler fetches JSON, stores its "version" into newVersion and sends a broadcast. The
 * receiver is registered only between onStart and onStop. It compares newVersion with the
 * installed versionCode and asks uiHandler for either a "latest" toast (0) or the upgrade dialog
 * (1). If UpdateService is already running, the receiver only reports that a download is in
 * progress.
 */
package com.quavora.android.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavora.android.teacher.R;
import com.quavora.android.teacher.service.UpdateService;
import com.quavora.android.teacher.util.Commond;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：关于家校通软件的版本信息,检查升级功能
 * 
 */
public class VersionActivity extends Activity implements View.OnClickListener {
	private Button backButton;
	private PackageInfo packInfo;
	private RelativeLayout versionLayout;
	private TextView versionTextView;
	/**
	 * versionCode of the installed package, read once in setViews and used only for the numeric
	 * comparison in the receiver.
	 */
	private int oldVersion;
	private AlertDialog.Builder builder;
	/**
	 * Latest version code reported by the server; it stays 0 until a check succeeds, so the
	 * receiver then takes the installed version as current.
	 */
	private int newVersion;
	/**
	 * Id passed to showDialog after the update service is started.
	 */
	private final int DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity);
		setViews();
	}

	/**
	 * 设置界面布局
	 */
	private void setViews() {
		PackageManager manager = getPackageManager();

		try {
			// Flags 0 ask for the basic package info, which is enough for versionCode and
			// versionName.
			packInfo = manager.getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		versionTextView = (TextView) findViewById(R.id.versionTextView);
		// 检测版本
		versionLayout = (RelativeLayout) findViewById(R.id.versionLinearLayout);
		versionLayout.setOnClickListener(this);
		oldVersion = packInfo.versionCode;
		versionTextView.setText("当前版本：家校通" + packInfo.versionName);

	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quavora.assistant.action.parameter.version.on");
		// Registered here and removed in onStop, so a broadcast sent while the activity is stopped
		// does not reach it.
		registerReceiver(receiver, intentFilter);
		//如果带有shown参数,则直接显示更新框
		boolean shown = getIntent().getBooleanExtra("shown", false);
		// The "shown" extra skips the server check and opens the upgrade dialog at once.
		if (shown) {
			uiHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 内部广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The network is checked again because the broadcast arrives after a background
			// request.
			if (NetUtil.isNetConnected(VersionActivity.this)) {
				boolean isRunning = Commond
						.isServiceRunning(VersionActivity.this,
								"com.quavora.android.teacher.service.UpdateService");
				if (isRunning) {
					Toast.makeText(VersionActivity.this, "新版本正在下载中",
							Toast.LENGTH_SHORT).show();
				} else {
					// Example: installed 12 and server 12 give message 0, the latest toast; server
					// 13 gives message 1, the upgrade dialog.
					if (newVersion <= oldVersion) {
						uiHandler.sendEmptyMessage(0);
					} else {
						uiHandler.sendEmptyMessage(1);
					}
				}
			} else {
				Toast.makeText(VersionActivity.this, R.string.net_error_tip,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Created on the first check and then reused; case 2 of uiHandler dismisses it.
	 */
	private LoadingDialog dialog = null;

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * 让handler执行获取"版本信息"的操作
	 */
	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The request runs on a new thread so the network call stays off the main thread;
			// results reach the screen only through the broadcast and uiHandler.
			new Thread() {
				public void run() {
					// 获取最新版本信息
					try {
						String json = NetUtil.getSend(
								"http://app.school-notice.example/tversion.htm", "",
								"utf-8");
						// An empty reply sends no broadcast, so no result is shown, though the
						// finally block still closes the loading dialog.
						if (!TextUtils.isEmpty(json)) {
							JSONObject object = new JSONObject(json);
							newVersion = object.getInt("version");// 获取版本号
							sendBroadcast(new Intent(
									"com.quavora.assistant.action.parameter.version.on"));
						}
					} catch (JSONException e) {
						T.showShort(VersionActivity.this, "版本检测失败");
					} finally {
						// Runs on success, on empty replies and on parse failure alike, so the
						// loading dialog is always closed.
						uiHandler.sendEmptyMessage(2);
					}
				};
			}.start();
		};
	};

	/**
	 * Runs on the main thread and is the one place that shows results: 0 shows the latest toast, 1
	 * builds the upgrade dialog, 2 closes the loading dialog.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(VersionActivity.this, "当前是最新版本",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				builder = new AlertDialog.Builder(VersionActivity.this);
				builder.setTitle("系统版本升级");
				builder.setMessage("有新版本发布,是否更新?");
				builder.setPositiveButton("现在更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 开启服务升级
								Intent intent = new Intent(VersionActivity.this,
										UpdateService.class);
								// The running check above looks for this same class name.
								startService(intent);
								showDialog(DIALOG_ID);
							}
						});

				builder.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
				break;
			case 2:
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.versionLinearLayout:
			if (NetUtil.isNetConnected(VersionActivity.this)) {
				// 检测版本
				if (dialog == null) {
					dialog = new LoadingDialog(this, "正在检测版本");
				}
				dialog.dialogShow();
				// The message value is ignored; any message starts one check.
				versionHandler.sendEmptyMessage(0);
			} else {
				Toast.makeText(this, R.string.net_error_tip, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

}
