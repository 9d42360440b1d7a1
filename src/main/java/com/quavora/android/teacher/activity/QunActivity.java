/*
 * Lets a teacher send one text message to several recipients picked from a locally stored user
 * list. initView wires the widgets and reads the shared preferences, then initData loads users
 * from UserDAO into a QunAdapter that tracks which rows are checked. Pressing send joins the
 * phones of the checked rows and posts them with the sender's stored phone and the encoded text
 * through a GetByAsyncTask. The task reports back through success, which shows a short toast with
 * the outcome.
 */
package com.quavora.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.android.adapter.QunAdapter;
import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.dao.UserDAO;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.util.GetByAsyncTask;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 班级群发消息
 *
 */
public class QunActivity extends BaseActivity implements GetByAsyncTask.OnSuccessListencer,View.OnClickListener {
    
	/**
	 * Replaced in initData by the list read from UserDAO, and the adapter gets that same list.
	 */
	private List<User> data = new ArrayList<User>();
	private XListView xListView;
	private QunAdapter adapter;
	private CheckBox allCheckBox;
	private View backView;
	private UserDAO userDAO;
	private Button sendButton;
	private EditText msgEditText;
	private SharePreferenceUtil util;
	private View mNetErrorView;
	private TextView mEmpty;
	private GetByAsyncTask task;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qun_activity);
		initView();
		initData();
	}
	private void initData() {
		// 1 is the group value RegisterActivity gives to the student records it stores.
		data = userDAO.getUser(1);
		adapter = new QunAdapter(this, data);
		xListView.setAdapter(adapter);
	}
	private void initView() {
		util = JxtApplication.getInstance().getSpUtil();
		userDAO = new  UserDAO(this);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
		allCheckBox.setOnClickListener(this);
		msgEditText = (EditText) findViewById(R.id.msg_et);
		backView = findViewById(R.id.ivTitleBtnLeft);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.ivTitleName);
		titleView.setText("班级群发");
		xListView = (XListView) findViewById(R.id.friend_xlistview);
		mEmpty = (TextView)findViewById(R.id.empty);
		xListView.setEmptyView(mEmpty);
		
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		// The error bar is also stored in the BaseActivity field of the same name.
		super.mNetErrorView = mNetErrorView;
		mNetErrorView.setOnClickListener(this);
		// Pull-to-refresh and load-more are both off; the listener below only ends a refresh and
		// ignores load-more.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				xListView.stopRefresh();
			}
			@Override
			public void onLoadMore() {
			}
		});
		msgEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the box holds at least one character, so
				// clearing the text after a send disables it again.
				if(s.length()>0){
					sendButton.setEnabled(true);
				}else{
					sendButton.setEnabled(false);
				}
			}
		});
	}
	@Override
	public void success(String result) {
		// Only the exact reply "0" counts as sent; null, an empty reply or any other text shows
		// the failure toast.
		if(!TextUtils.isEmpty(result)){
			if(result.equals("0")){
				T.showShort(this, "发送成功");
			}else{
				T.showShort(this, "发送失败");
			}
		}else{
			T.showShort(this, "发送失败");
		}
	}
    @Override
    public void onClick(View v) {
    	 switch(v.getId()){
    		 case R.id.net_status_bar_top:
    			 startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    			 break;
    		 case R.id.ivTitleBtnLeft:
    			 finish();
    			 break;
        	 case R.id.send_btn:
        		 if(NetUtil.isNetConnected(QunActivity.this)){
        			 String msg = msgEditText.getText().toString();
        			 if(msg.length()>0){
        				 // Keys are list positions, so row i's checked state is looked up by its
        				 // index.
        				 HashMap<Integer,Boolean> map = adapter.getSelectedMap();
    					 int size = map.size();
    					 StringBuffer buffer = new StringBuffer();
    					 // A missing key gives null, which Boolean.TRUE.equals treats as
    					 // unchecked. Each phone gets a trailing comma: with rows 0 and 2 checked
    					 // and phones A and C, phones becomes "A,C,". With nothing checked, phones
    					 // is sent empty.
    					 for(int i=0;i<size;i++){
    						 // only the checked recipients
    						 if(Boolean.TRUE.equals(map.get(i))){
    							 buffer.append(adapter.getItem(i).getPhone());
    							 buffer.append(",");
    						 }
    					 }
    					 try {
    						 // a task runs once, so each send gets its own
    						 task = new GetByAsyncTask("http://app.school-link.example/handler/TCuser/send.ashx");
    						 task.setListencer(this);
    						 // fid is the sender's phone from preferences. Only the message is
    						 // percent-encoded as UTF-8, and the phone list is sent unencoded. The
    						 // text is read here, so this line must come before the box is
    						 // cleared.
    						 task.setParams("fid="+util.getPhone()+"&phones="+buffer.toString()+"&msg="+URLEncoder.encode(msgEditText.getText().toString(), "utf-8"));
    						 // The box is cleared once the parameters are built, and that disables
    						 // the send button through the text watcher.
    						 msgEditText.setText("");
							 task.get();
						} catch (UnsupportedEncodingException e) {
							T.showShort(this, "发送失败");
						}
        			 }else{
        				 T.showShort(this, "输入一点内容吧.");
        			 }
        		 }else{
        			 T.showShort(this, R.string.net_error_tip);
        		 }
        		 break;
        	 case R.id.allCheckBox:
				 // Sets every row to the select-all box's new state, then redraws the list so the
				 // row checkboxes match.
				 adapter.allCheck(allCheckBox.isChecked());
				 adapter.notifyDataSetChanged();
        		 break;
       }
    	
    }
}
