/*
 * Handles login for the teacher app, which is done by calling the registration service once the
 * push service has bound. A tap on the next button saves the phone, starts push work and shows a
 * loading dialog. The registered PushMessageReceiver callback onBind then builds the request and
 * signals handler. handler runs the network work on a new thread: it registers, stores the profile
 * in shared preferences, fetches the school's teachers and then each class's students, saves every
 * user through UserDAO and opens MainTabActivity. Progress and failures reach the UI through
 * uiHandler messages.
 */
package com.quavora.android.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.dao.UserDAO;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.service.PushMessageReceiver;
import com.quavora.android.teacher.util.ApiKeyUtil;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面,用户登录Diao用户注册接口
 * 
 */
public class RegisterActivity extends Activity implements
		View.OnClickListener, PushMessageReceiver.EventHandler {
	/**
	 * Banner shown while the network is down; tapping it opens the Wi-Fi settings.
	 */
	private View mNetErrorView;
	/** 下一步 **/
	private Button loginButton;
	/** 手机号编辑框，密码编辑框 */
	private EditText phoneEditText,pwdEditText;
	/** 应用配置与 DAO */
	private SharePreferenceUtil mSpUtil;
	private JxtApplication mApplication;
	private UserDAO mUserDAO;
	
	private LoadingDialog dialog;
	
	/**
	 * Endpoints for the teacher list, the per-class student list and registration, each called
	 * with a URL-style query string.
	 */
	private final String TCURL = "http://app.school-link.example/handler/TCuser/tclist.ashx";
	
	private final String STUURL = "http://app.school-link.example/handler/TCuser/StuList.ashx";
	private final String REGURL = "http://app.school-link.example/handler/TCuser/Register.ashx";

	/************************************* 生命周期方法 *****************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setViews();
	}

	/**
	 * 检测网络状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Network state can change while the screen is away, so the banner is refreshed on every
		// resume; onNetChange keeps it current after that.
		if(!NetUtil.isNetConnected(this)){
			mNetErrorView.setVisibility(View.VISIBLE);
		}else{
			mNetErrorView.setVisibility(View.GONE);
		}
	}

	@Override 
	protected void onDestroy() { 
		super.onDestroy(); 
		// Undoes the add in setViews, so push callbacks stop reaching this destroyed activity.
		PushMessageReceiver.ehList.remove(this); 
	} 

	/************************ 方法区 ********************************************************/
	/**
	 * 创建视图方法
	 */
	private void setViews() {
		mApplication = JxtApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
		mUserDAO = mApplication.getUserDB();
		// From here on the push receiver calls onBind and the other EventHandler methods on this
		// activity.
		PushMessageReceiver.ehList.add(this);
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		mNetErrorView.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.nextButton);
		loginButton.setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.phoneEdit);
		pwdEditText = (EditText) findViewById(R.id.pwdEdit);
		// Pre-fills the phone saved at the last attempt.
		phoneEditText.setText(mSpUtil.getPhone());
	}
	/**
	 * 按钮点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_status_bar_top://设置网络
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.nextButton:
			if (!NetUtil.isNetConnected(RegisterActivity.this)) {
				T.showLong(RegisterActivity.this, R.string.net_error_tip);
			}else{
				String phone = phoneEditText.getText().toString();
				if(TextUtils.isEmpty(phone)){
					T.showShort(getApplicationContext(), "号码不能为空");
					return;
				}
				// Saved before push work starts because onBind and the background thread read the
				// phone back from preferences.
				mSpUtil.setPhone(phone);
				// No request is sent here; login continues only when the push service calls
				// onBind.
				PushManager.startWork(getApplicationContext(),
						0, ApiKeyUtil.getMetaValue(
								this, "api_key"));
				dialog = new LoadingDialog(this, "登录到服务器");
				dialog.dialogShow();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Written by the background thread just before messaging uiHandler, which reads them to label
	 * the dialog.
	 */
	private String showStuTxt;
	private String showTxt;
	/** 界面提示 Handler **/
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 0 shows the class being loaded, 1 the teacher group, 2 bad credentials and 3 any
			// other failure.
			switch (msg.what) {
			case 0:
				dialog.showText("加载（"+showStuTxt+"）学生");
				break;
			case 1:
				dialog.showText("加载（"+showTxt+"）教师");
				break;
			case 2:
				T.showShort(RegisterActivity.this, "帐号或密码错误");
				break;
			case 3:
				T.showShort(RegisterActivity.this, "登录失败");
				break;
			}

		};
	};

	/**
	 * Query string built in onBind and read by the thread started from handler.
	 */
	private String params="";
	/** 用户注册 Handler **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Network calls run on a new thread. The message's contents are ignored, so any
			// message starts a full registration.
			new Thread(){
				public void run() {
					try{
						List<User> list = new ArrayList<User>();
						// Strips every space from the whole query. The password is already passed
						// through Uri.encode, which turns its spaces into %20 first.
						String reg_return = NetUtil.getSend(REGURL, params.replace(" ", ""), "utf-8");
						// A null or empty reply is treated as wrong credentials, and message 2 is
						// sent.
						if (reg_return != null && !reg_return.equals("")) {
							JSONObject jsonObject = new JSONObject(reg_return);
							mSpUtil.setNick(jsonObject.getString("name"));
							mSpUtil.setSchid(jsonObject.getString("schid"));
							mSpUtil.setSchool(jsonObject.getString("school"));
							mSpUtil.setSpnumber(jsonObject.getString("spnumber"));
							mSpUtil.setTcid(jsonObject.getString("ID"));
							mSpUtil.setClassInfo(jsonObject.getString("classinfo"));
							
							// The list starts with the user's own record, then the two fixed
							// system entries, then teachers and students.
							User u  = new User(mSpUtil.getUserId(), mSpUtil.getChannelId(), mSpUtil.getNick(), mSpUtil.getHeadIcon(),0, mSpUtil.getPhone(),"1",jsonObject.getString("ID"));
							list.add(u);
							/** 系统消息 **/
							User u1 = new User("A10001", "A10001", "3G家校通", 1, 0,"000-0000001","1","1");
							User u2 = new User("A10002", "A10002", "家校通热点", 1, 0,"000-0000002","1","1");
							list.add(u1);
							list.add(u2);
							/** 加载所有的教师列表 **/
							String tc_return = NetUtil.getSend(TCURL, "schid=" + mSpUtil.getSchid(),"utf-8");
							if (!TextUtils.isEmpty(tc_return)) {
								JSONArray jsonArray = new JSONArray(tc_return);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject parentJsonObject = jsonArray.getJSONObject(i);
									JSONArray childArray = parentJsonObject.getJSONArray("group");
									showTxt = parentJsonObject.getString("gname");
									User user;
									for (int j = 0; j < childArray.length(); j++) {
										JSONObject childJsonObject = childArray.getJSONObject(j);
										user = new User();
										user.setChannelId(childJsonObject.getString("channelid"));
										user.setFlag("0");
										user.setGroup(2);
										user.setId(childJsonObject.getString("id"));
										user.setNick("["+showTxt+"] "+childJsonObject.getString("name"));
										user.setPhone(childJsonObject.getString("phone"));
										user.setUserId(childJsonObject.getString("userid"));
										list.add(user);
									}
								}
							}
							/** 根据所以的班级加载所有的学生 **/
							if(!mSpUtil.getClassInfo().equals("")){
								JSONArray classArray = new JSONArray(mSpUtil.getClassInfo());
								for(int i = 0; i < classArray.length();i++){
									JSONObject classObject = classArray.getJSONObject(i);
									showStuTxt = classObject.getString("classname");
									// One student request per class. The dialog text is updated
									// before each request.
									uiHandler.sendEmptyMessage(0);
									String stusource = NetUtil.getSend(STUURL, "schid=" + mSpUtil.getSchid()+ "&gradenum=" + classObject.getString("gradenum") + "&classnum=" + classObject.getString("classnum"),"utf-8");
									if (!TextUtils.isEmpty(stusource)) {
										JSONArray stuArray = new JSONArray(stusource);
										int len = stuArray.length();
										for (int j = 0; j < len; j++) {
											JSONObject stujsonObject = stuArray.getJSONObject(j);
											User stuUser = new User();
											// Students keep their class name in the channel id
											// field and are stored with group 1, the group
											// QunActivity loads.
											stuUser.setChannelId(showStuTxt);
											stuUser.setFlag("0");
											stuUser.setGroup(1);
											stuUser.setHeadIcon(0);
											stuUser.setId(stujsonObject.getString("stuid"));
											stuUser.setNick(stujsonObject.getString("stuname"));
											stuUser.setPhone(stujsonObject.getString("phone"));
											stuUser.setUserId(stujsonObject.getString("userid"));
											list.add(stuUser);
										}
									}
								}
							}
							// All users are saved in one call, and MainTabActivity is opened only
							// after that.
							mUserDAO.addUser(list);
							startActivity(new Intent(RegisterActivity.this,MainTabActivity.class));
							finish();
							if (dialog!=null&&dialog.isShowing()) {
								dialog.dismiss();
							}
						}else{
							if (dialog!=null&&dialog.isShowing()) {
								dialog.dismiss();
							}
							uiHandler.sendEmptyMessage(2);
						}
					}catch(Exception e){
						e.printStackTrace();
						if (dialog!=null&&dialog.isShowing()) {
							dialog.dismiss();
						}
						uiHandler.sendEmptyMessage(3);
					}
				};
			}.start();
		};
	};
	
	@Override
	public void onBind(String method, int errorCode, String content) {
		// A nonzero error code does nothing here, so the loading dialog stays open.
		if (errorCode == 0) {
			params = "phone="+ mSpUtil.getPhone()+ "&userid=" + mSpUtil.getUserId() + "&channelid="+ mSpUtil.getChannelId() + "&device=" + mSpUtil.getDevice()+"&pwd="+Uri.encode(pwdEditText.getText().toString());
			handler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onMessage(com.quavora.android.teacher.model.Message message) {
		//废消息
	}

	@Override
	public void onNotify(String title, String content) {
	    //废消息
	}
	
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Push network-change callback; it mirrors the check in onResume.
		if(!isNetConnected){
			mNetErrorView.setVisibility(View.VISIBLE);
		}else{
			mNetErrorView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNewFriend(User u) {
		//废消息
	}
}
