/*
 * Shows the teacher's settings tab and routes each tapped row to an activity, a web page, a
 * confirmation dialog, a contact refresh or an app exit. The two contact refreshes share one
 * loading dialog and follow the same path. A click posts a start code to a Handler, which spawns a
 * worker thread that downloads and parses JSON into User objects and writes them through the user
 * DAO. The worker then posts a result code back to the same Handler, which closes the dialog and
 * shows a toast. A network receiver tied to the top error bar is registered in onStart and removed
 * in onStop.
 */
package com.quavora.android.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.dao.KanKanDAO;
import com.quavora.android.teacher.dao.MessageDAO;
import com.quavora.android.teacher.dao.RecentDAO;
import com.quavora.android.teacher.dao.UserDAO;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.service.NetReceiver;
import com.quavora.android.teacher.util.L;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private LoadingDialog dialog;
	private UserDAO mUserDAO;
	private MessageDAO messageDAO;
	private RecentDAO recentDAO;
	private JxtApplication application;
	private View accountLayout;// 个人资料
	private View updateLayout; // 更新学生信息
	private View updateTcLayout; // 更新教师信息
	private View kankanLayout; // 看看缓存
	private View smsLayout; // 聊天记录
	private View aboutLayout; // 关于信息
	private View versionLayout;// 版本信息
	private SharePreferenceUtil mSpUtil;
	private View xieyiLayout;// 协议规则
	private View helpLayout;// 帮助中心

	private Button exitButton;

	private KanKanDAO dao;

	private View mNetErrorView;
	/**
	 * Given the network error bar in initView; it is registered only between onStart and onStop,
	 * so connectivity broadcasts reach it only while the fragment is started.
	 */
	private NetReceiver receiver = new NetReceiver();

	/**
	 * Queried with only the school id; the reply is an array of groups, each with a "gname" and a
	 * "group" array of teachers.
	 */
	private final String TCURL = "http://app.school-portal.example/handler/TCuser/tclist.ashx";
	/**
	 * Queried once per stored class, with that class's grade and class numbers.
	 */
	private final String STUURL = "http://app.school-portal.example/handler/TCuser/StuList.ashx";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.tab_setfragment, container, false);
		// This context is used below for the DAOs, the dialogs, the toasts and the receiver
		// registration.
		context = container.getContext();
		initView(view);
		return view;
	}

	private void initView(View view) {
		application = JxtApplication.getInstance();
		dao = new KanKanDAO(context);
		mUserDAO = application.getUserDB();
		messageDAO = application.getMessageDB();
		recentDAO = application.getRecentDB();
		mSpUtil = application.getSpUtil();
		TextView title = (TextView) view.findViewById(R.id.ivTitleName);
		title.setText("系统设置");

		mNetErrorView = view.findViewById(R.id.net_status_bar_top);
		mNetErrorView.setOnClickListener(this);
		receiver.setView(mNetErrorView);
		accountLayout = view.findViewById(R.id.accountLayout);
		updateLayout = view.findViewById(R.id.updateLayout);
		updateTcLayout = view.findViewById(R.id.updateTcLayout);
		kankanLayout = view.findViewById(R.id.kankanLayout);
		smsLayout = view.findViewById(R.id.smsLayout);
		aboutLayout = view.findViewById(R.id.aboutLayout);
		versionLayout = view.findViewById(R.id.versionLayout);
		xieyiLayout = view.findViewById(R.id.xieyiLayout);
		helpLayout = view.findViewById(R.id.helpLayout);

		exitButton = (Button) view.findViewById(R.id.exit_app);

		accountLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		updateTcLayout.setOnClickListener(this);
		kankanLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		xieyiLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		// One loading dialog is shared by both update flows, and its text is reset before each
		// show.
		dialog = new LoadingDialog(context, "");
	}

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

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.net_status_bar_top:
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.accountLayout:
			intent = new Intent();
			intent.setClass(context, ZiliaoActivity.class);
			startActivity(intent);
			break;
		case R.id.updateLayout:
			// Each update checks connectivity first, and only then shows the dialog and posts the
			// start code that makes its handler spawn the worker thread.
			if (NetUtil.isNetConnected(context)) {
				dialog.setTxt("更新学生信息");
				dialog.dialogShow();
				getHandler.sendEmptyMessage(1);
			} else {
				T.showShort(context, R.string.net_error_tip);
			}
			break;
		case R.id.updateTcLayout:
			if (NetUtil.isNetConnected(context)) {
				dialog.setTxt("更新教师信息");
				dialog.dialogShow();
				// The teacher handler uses 2 to start, 1 for success and 0 for failure, while the
				// student handler uses 1, 0 and 2, so the codes are not interchangeable.
				tcHandler.sendEmptyMessage(2);
			} else {
				T.showShort(context, R.string.net_error_tip);
			}
			break;
		case R.id.kankanLayout:
			initDialog(1, "是否清除【轻松一刻】的缓存?");
			break;
		case R.id.smsLayout:
			initDialog(2, "是否清除所有聊天记录?");
			break;
		case R.id.aboutLayout:
			Intent gyIntent = new Intent();
			gyIntent.setClass(context, WebHtmlActivity.class);
			gyIntent.putExtra("type", "http://app.school-portal.example/htm/about.html");
			gyIntent.putExtra("local", false);
			gyIntent.putExtra("title", "关于家校通");
			startActivity(gyIntent);
			break;
		case R.id.versionLayout:
			Intent vIntent = new Intent();
			vIntent.setClass(context, VersionActivity.class);
			startActivity(vIntent);
			break;
		case R.id.xieyiLayout:
			Intent xyintent = new Intent();
			xyintent.setClass(context, WebHtmlActivity.class);
			xyintent.putExtra("type", "file:///android_asset/protol.htm");
			xyintent.putExtra("title", "用户使用协议");
			xyintent.putExtra("local", true);
			startActivity(xyintent);
			break;
		case R.id.helpLayout:
			intent = new Intent();
			intent.setClass(context, WebHtmlActivity.class);
			intent.putExtra("type", "http://app.school-portal.example/htm/help.html");
			intent.putExtra("local", false);
			intent.putExtra("title", "帮助中心");
			startActivity(intent);
			break;
		case R.id.exit_app:
			// The push service is stopped only when it is enabled, and then the host activity is
			// finished.
			if (PushManager.isPushEnabled(getActivity())) {
				PushManager.stopWork(getActivity());// 停止推送
			}
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A flag of 1 clears the KanKan cache; any other value clears both the message store and the
	 * recent-chat store. Both paths end with the same "cache cleared" toast posted through
	 * uiHandler.
	 */
	private void initDialog(final int flag, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle("系统提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					// 清除缓存
					dao.clear();
				} else {
					messageDAO.clear(context);
					recentDAO.delRecent(context);
				}
				dialog.dismiss();
				uiHandler.sendEmptyMessage(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Codes: 1 starts the download thread, 0 reports success and 2 reports failure. The worker
	 * posts back here, so dismiss and the toast run on this handler's thread rather than on the
	 * worker.
	 */
	private Handler getHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				T.showShort(context, "学生信息已更新");
				break;
			case 2:
				dialog.dismiss();
				T.showShort(context, "更新失败");
				break;
			case 1:
				new Thread() {
					public void run() {
						try {
							// With no stored class info, no request is made and the flow still
							// reports success without writing any users.
							if (!mSpUtil.getClassInfo().equals("")) {
								JSONArray classArray = new JSONArray(
										mSpUtil.getClassInfo());
								List<User> stuList = new ArrayList<User>();

								for (int i = 0; i < classArray.length(); i++) {
									JSONObject classObject = classArray
											.getJSONObject(i);
									String classname = classObject
											.getString("classname");
									// Builds one query per class; for example, school S, grade 3
									// and class 2 give "schid=S&gradenum=3&classnum=2".
									String stusource = NetUtil.getSend(
											STUURL,
											"schid=" + mSpUtil.getSchid()
													+ "&gradenum="
													+ classObject
															.getString("gradenum")
													+ "&classnum"
													+ "="
													+ classObject
															.getString("classnum"),
											"utf-8");
									L.i(stusource);
									// A null reply aborts the whole update before updateUser, so
									// none of the classes fetched so far are written; an empty
									// string only skips this class.
									if (stusource == null) {
										// 请求失败：不能用缺了这个班的名单替换
										throw new IOException(STUURL);
									}
									if (stusource != null
											&& !stusource.equals("")) {
										JSONArray stuArray = new JSONArray(
												stusource);
										for (int k = 0, len = stuArray.length(); k < len; k++) {
											JSONObject stujsonObject = stuArray
													.getJSONObject(k);
											User stuUser = new User();
											// For students the channel id holds the class name,
											// and every class lands in one list; two classes of 30
											// students give a single list of 60.
											stuUser.setChannelId(classname);
											// 学生标记为1
											stuUser.setFlag("1");
											stuUser.setGroup(1);
											stuUser.setHeadIcon(0);
											stuUser.setId(stujsonObject
													.getString("stuid"));
											stuUser.setNick(stujsonObject
													.getString("stuname"));
											stuUser.setPhone(stujsonObject
													.getString("phone"));
											stuUser.setUserId(stujsonObject
													.getString("userid"));
											stuList.add(stuUser);
										}
									}
								}
								// All students are written in a single call tagged "1". A missing
								// JSON key throws, lands in the catch and reports failure.
								mUserDAO.updateUser(stuList, "1");
							}
							getHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							System.out.println("catch exception");
							e.printStackTrace();
							getHandler.sendEmptyMessage(2);
						}
					};
				}.start();
				break;
			}
		};
	};

	private Handler tcHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				T.showShort(context, "更新失败");
				break;
			case 1:
				dialog.dismiss();
				T.showShort(context, "教师信息已更新");
				break;
			case 2:
				new Thread() {
					public void run() {
						try {
							List<User> list = new ArrayList<User>();
							String result = NetUtil.getSend(TCURL,
									"schid=" + mSpUtil.getSchid(), "utf-8");
							// As with students, a null reply aborts before anything is written.
							if (result == null) {
								throw new IOException(TCURL);
							}

							// An empty reply skips parsing and the write but still reports
							// success.
							if (!TextUtils.isEmpty(result)) {
								JSONArray tcArray = new JSONArray(result);
								for (int i = 0, len = tcArray.length(); i < len; i++) {
									JSONObject tc_jsonObject = tcArray
											.getJSONObject(i);
									JSONArray tc_childArray = tc_jsonObject
											.getJSONArray("group");
									for (int j = 0, len1 = tc_childArray
											.length(); j < len1; j++) {
										JSONObject tc_childObject = tc_childArray
												.getJSONObject(j);
										User user = new User();
										user.setChannelId(tc_childObject
												.getString("channelid"));
										user.setFlag("0");
										user.setGroup(2);
										user.setId(tc_childObject
												.getString("id"));
										// The nick is prefixed with the group name in brackets;
										// for example, gname "A" and name "B" give "[A]B". A
										// teacher listed in two groups becomes two User entries.
										user.setNick("["
												+ tc_jsonObject
														.getString("gname")
												+ "]"
												+ tc_childObject
														.getString("name"));
										user.setPhone(tc_childObject
												.getString("phone"));
										user.setUserId(tc_childObject
												.getString("userid"));
										list.add(user);
									}
								}
								// Teachers are written in one call tagged "2", after every group
								// has parsed.
								mUserDAO.updateUser(list, "2");
							}
							tcHandler.sendEmptyMessage(1);
						} catch (Exception e) {
							System.out.println("catch exception teacher");
							e.printStackTrace();
							tcHandler.sendEmptyMessage(0);
						}
					};
				}.start();
				break;
			}
		}
	};
}
