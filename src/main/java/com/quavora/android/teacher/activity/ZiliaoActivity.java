/*
 * Shows the profile kept in preferences: name, phone, tcid, spnumber, user id, push connection
 * state and class names. Tapping the profile area while connected sends a registration request.
 * success() writes the reply's fields back into preferences and updates the stored User through
 * UserDAO. It then redraws name, tcid, spnumber and the class list. getClassInfo builds the class
 * list from the JSON array saved in preferences, both at start and after each update.
 */
package com.quavora.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.dao.UserDAO;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.util.GetByAsyncTask;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 * 
 */
public class ZiliaoActivity extends BaseActivity implements View.OnClickListener,
		GetByAsyncTask.OnSuccessListencer {
	private View backView;
	private JxtApplication application;
	private SharePreferenceUtil mUtil;
	private View ziliaoView;
	private UserDAO mUserDAO;
	private TextView lineTextView, mName, mPhone, mId, mSpnumber,
			mClassinfo;
	private TextView userid;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ziliao_activity);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		application = (JxtApplication) getApplication();
		mUserDAO = new UserDAO(this);
		mUtil = application.getSpUtil();// 偏好设置
		backView = findViewById(R.id.ivTitleBtnLeft);
		backView.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.ivTitleName);
		titleView.setText("个人资料");
		ziliaoView = findViewById(R.id.ziliaoLayout);
		ziliaoView.setOnClickListener(this);
		userid = (TextView) findViewById(R.id.UseridTextView);
		userid.setText(mUtil.getUserId());
		lineTextView = (TextView) findViewById(R.id.lineTextView);
		// The push connection state is read once at creation and is not refreshed later.
		lineTextView.setText(PushManager.isConnected(this) ? "连接成功" : "未连接");
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		mNetErrorView.setOnClickListener(this);

		mName = (TextView) findViewById(R.id.nameTextView);
		mPhone = (TextView) findViewById(R.id.phoneTextView);
		mSpnumber = (TextView) findViewById(R.id.spnumberTextView);
		mId = (TextView) findViewById(R.id.idTextView);
		mClassinfo = (TextView) findViewById(R.id.classTextView);

		mName.setText(mUtil.getNick());
		mPhone.setText(mUtil.getPhone());
		mId.setText(mUtil.getTcid());
		mSpnumber.setText(mUtil.getSpnumber());
		getClassInfo();
	}

	private void refreshZiliao() {
		// The request carries the phone and the push binding. The reply is handled in success().
		new GetByAsyncTask("http://app.school-notice.example/handler/TCuser/Register.ashx",
				"phone=" + mUtil.getPhone() + "&userid=" + mUtil.getUserId() + "&channelid=" + mUtil.getChannelId())
				.setListencer(this).get();
	}

	private void getClassInfo() {
		JSONArray array;
		try {
			StringBuffer b = new StringBuffer();
			// The saved value must be a JSON array of objects with a "classname" key; any parse
			// failure leaves the class text unchanged.
			array = new JSONArray(mUtil.getClassInfo());
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					b.append(object.getString("classname"));
					b.append(",");
				}
			}
			// 去掉末尾的逗号
			if (b.length() > 0) {
				// Example: [{"classname":"A"},{"classname":"B"}] builds "A,B," and ends as "A,B";
				// an empty array leaves the text empty.
				b.deleteCharAt(b.length() - 1);
			}
			mClassinfo.setText(b);
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
		case R.id.ziliaoLayout:
			if (NetUtil.isNetConnected(this)) {
				refreshZiliao();
			} else {
				T.showShort(this, R.string.net_error_tip);
			}
			break;
		}
	}

	@Override
	public void success(String result) {
		// An empty reply counts as a failed update, and nothing is changed.
		if (TextUtils.isEmpty(result)) {
			T.showShort(ZiliaoActivity.this, "更新失败");
		} else {
			JSONObject object;
			try {
				object = new JSONObject(result);
				// Fields are written in this order; a missing key throws JSONException, which
				// keeps the fields saved before it, skips the rest and leaves the screen as it
				// was.
				mUtil.setNick(object.getString("name"));
				mUtil.setSchid(object.getString("schid"));
				mUtil.setSchool(object.getString("school"));
				mUtil.setSpnumber(object.getString("spnumber"));
				mUtil.setTcid(object.getString("ID"));
				mUtil.setClassInfo(object.getString("classinfo"));
				
				// Built from preferences after the writes above, with 0, "0" and "" for the
				// remaining constructor arguments.
				User u = new User(mUtil.getUserId(), mUtil.getChannelId(),
						mUtil.getNick(), mUtil.getHeadIcon(), 0,
						mUtil.getPhone(), "0", "");
				mUserDAO.update(u);
				mName.setText(mUtil.getNick());
				mId.setText(mUtil.getTcid());
				mSpnumber.setText(mUtil.getSpnumber());
				// Rebuilds the class names from the classinfo just saved.
				getClassInfo();
				T.showShort(ZiliaoActivity.this, "信息更新成功");
			} catch (JSONException e) {
				T.showShort(ZiliaoActivity.this, "更新失败");
			}
		}
	}
}
