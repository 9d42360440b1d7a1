/*
 * Runs a customer-service feedback screen: it loads the teacher's earlier feedback from a server
 * into a pull-to-refresh list and sends new messages tagged with a grade and class. onCreate
 * builds the views and then the class picker from stored class info. onResume and pull-to-refresh
 * call initUserData, whose asynchronous reply arrives in success and rebuilds the adapter. The
 * send button shows a loading dialog and calls showClassPicker; picking a class, or having only
 * one, posts message 0 to fkHandler, which sends on a background thread and answers with message 1
 * (append a row) or 2 (dismiss the dialog). gradenum and classnum are shared state, set by the
 * picker or the single-class branch and read when sending.
 */
package com.quavora.android.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavora.android.adapter.ArrayAdapter;
import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.util.GetByAsyncTask;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.android.teacher.util.T;
import com.quavora.android.teacher.util.TimeUtil;
import com.quavora.android.teacher.view.LoadingDialog;
import com.quavora.android.teacher.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * success is the OnSuccessListencer callback that receives the feedback list requested by
 * initUserData.
 */
public class KefuActivity extends BaseActivity implements View.OnClickListener,
        GetByAsyncTask.OnSuccessListencer {

    private XListAdapter mAdapter;
    private TextView titleView, mEmpty;
    private View backView, mNetErrorView;
    private EditText msgEt;
    private Button sendButton;
    private XListView xListView;
    private InputMethodManager imm;
    private LoadingDialog dialog;
    private LayoutInflater mInflater;
    /**
     * Each row holds four strings in this order: time, sent text, reply, class label; initUserData
     * replaces the list on each reload.
     */
    private ArrayList<String[]> data = new ArrayList<String[]>();
    /**
     * Each entry holds a label, gradenum and classnum, and its index matches the picker row
     * position.
     */
    private ArrayList<String[]> classData=new ArrayList<String[]>();
    private ProgressBar pb;
    /**
     * minid is reset to "0" before every load, sent as a query parameter, and after a successful
     * load holds the id of the last returned row.
     */
    private String params, minid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kefu_activity);
        initView();
        // Must run after initView, because it reads sPutil, which initView assigns.
        initPopupWindow();
    }

    private View view;
    private int pwidth = 150;
    private ListView tcListView;
    private PopupWindow popuWindow;
    private ArrayAdapter arrayAdapter;
    private String gradenum = "0", classnum = "0";
    /**
     * Starts true, so with no stored class info a send still proceeds, using grade and class "0".
     */
    private boolean onlyone = true;
    
    private void initPopupWindow() {
        view = getLayoutInflater().inflate(R.layout.dialog_ly_to_tc, null);
        // pwidth is a raw pixel width of 150, not scaled for screen density.
        popuWindow = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popuWindow.setOutsideTouchable(true);
		// Focusable plus outside-touchable lets a tap outside the popup dismiss it.
		popuWindow.setFocusable(true);

		tcListView = (ListView) view.findViewById(R.id.tcListView);
		tcListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aView, View view, int pos,
                    long id) {
                // pos indexes classData directly, because the picker adapter was built from that
                // same list.
                String[] array = classData.get(pos);
                gradenum = array[1];
                classnum = array[2];
                // Message 0 starts the background send with the chosen grade and class.
                fkHandler.sendEmptyMessage(0);
                popuWindow.dismiss();
            }
        });

        String classinfo = sPutil.getClassInfo();
        try {
        	// With empty class info only a toast is shown; classData stays empty and the grade and
        	// class stay "0".
        	if(TextUtils.isEmpty(classinfo)){
				T.showShort(this, "您未关联班级");
			}else {
	            JSONArray classArray = new JSONArray(classinfo);
				int len=classArray.length();
				// Two or more classes fill the picker. Otherwise the first entry is taken
				// directly, and an empty array makes getJSONObject(0) throw a JSONException, which
				// is caught below.
				if(len>1){
					onlyone=false;
					JSONObject classObject;
					for (int i = 0; i < len; i++) {
						classObject = classArray.getJSONObject(i);
	                    // For gradenum 3 and classnum 2 the label reads "3年2班".
	                    String[] array = { classObject.getString("gradenum")+"年"+classObject.getString("classnum")+"班",
						classObject.getString("gradenum"), classObject.getString("classnum") };
						classData.add(array);
					}
					if (arrayAdapter == null) {
						arrayAdapter = new ArrayAdapter(this, classData);
						tcListView.setAdapter(arrayAdapter);
					}
				}else {
					onlyone=true;
					JSONObject classObject = classArray.getJSONObject(0);
					gradenum = classObject.getString("gradenum");
					classnum = classObject.getString("classnum");
				}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void showClassPicker() {
		// The x offset is width - 5 - pwidth; on a 1080-pixel-wide screen that is 925, placed 60
		// pixels up from the bottom.
		width = getResources().getDisplayMetrics().widthPixels;
		popuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popuWindow.showAtLocation(sendButton, Gravity.BOTTOM, width - 5 - pwidth,60);//弹窗位置
		// With a single class the send starts at once, without waiting for a pick.
		if (onlyone) {
			fkHandler.sendEmptyMessage(0);
		}
	}

    
    private int width;
	
    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume while connected; when offline the current list is kept.
        if (NetUtil.isNetConnected(this))
            initUserData();
    }

    private SharePreferenceUtil sPutil;

    private void initView() {
    	sPutil = JxtApplication.getInstance().getSpUtil();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInflater = LayoutInflater.from(this);
        backView = findViewById(R.id.ivTitleBtnLeft);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        titleView.setText("客服中心");
        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
        mNetErrorView = findViewById(R.id.net_status_bar_top);
        // Hands the error bar to BaseActivity's field as well, and a tap on it opens Wi-Fi
        // settings through onClick.
        super.mNetErrorView = mNetErrorView;
        super.mNetErrorView.setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.friend_xlistview);
        mEmpty = (TextView) findViewById(R.id.empty);
        xListView.setEmptyView(mEmpty);
        pb = (ProgressBar) findViewById(R.id.pb);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (NetUtil.isNetConnected(KefuActivity.this)) {
                    initUserData();
                    // Rebinds the current adapter; success later installs a fresh one when the
                    // reply arrives.
                    xListView.setAdapter(mAdapter);
                    xListView.setRefreshTime(System.currentTimeMillis());
                } else
                    T.showShort(KefuActivity.this, R.string.net_error_tip);
                xListView.stopRefresh();

            }

            @Override
            public void onLoadMore() {

            }
        });
        
        msgEt = (EditText) findViewById(R.id.msg_et);
        msgEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button enabled only while the input is non-empty.
                if (s.length() > 0)
                    sendButton.setEnabled(true);
                else
                    sendButton.setEnabled(false);

            }

        });
    }

    private void initUserData() {
        pb.setVisibility(View.VISIBLE);
        // Resetting minid and replacing the list makes a reload start from the beginning instead
        // of appending to old rows.
        minid = "0";
        data = new ArrayList<String[]>();
        params = "tcid=" + sPutil.getTcid() + "&minid=" + minid;
        new GetByAsyncTask("http://app.school-service.example/handler/TCuser/ServiceList.ashx", params)
                .setListencer(KefuActivity.this).get();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.net_status_bar_top:
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            break;
        case R.id.ivTitleBtnLeft:
            finish();
            break;
        case R.id.send_btn:
            if (NetUtil.isNetConnected(this)) {
                if (dialog == null)
                    dialog = new LoadingDialog(this, "反馈发送中");
                dialog.dialogShow();
                // The dialog is shown before the picker and is dismissed only when fkHandler
                // handles message 1 or 2.
                showClassPicker();
            } else {
                T.showShort(this, R.string.net_error_tip);
            }
        // send_btn has no break and falls into default, which only breaks.
        default:
            break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. Message 0
     * spawns the network thread, 1 appends the sent row, and any other value only dismisses the
     * dialog.
     */
    private Handler fkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The nickname and content are URL-encoded as UTF-8; the ids, grade
                            // and class are appended as they are.
                            String params = "tcid=" + sPutil.getTcid() + "&tcname="
                                    + URLEncoder.encode(sPutil.getNick(), "utf-8")
                                    + "&schid=" + sPutil.getSchid()
                                    + "&gradenum=" + gradenum+"&classnum="+classnum
                                    + "&content="
                                    + URLEncoder.encode(msgEt.getText().toString(), "utf-8");
                            String source = NetUtil.getSend(
                                    "http://app.school-service.example/handler/TCuser/ServiceSend.ashx", params, "utf-8");
                            // Only an exact reply of "0" counts as success; null or any other text
                            // posts message 2.
                            if (source != null && source.equals("0"))
                                fkHandler.sendEmptyMessage(1);
                            else
                                fkHandler.sendEmptyMessage(2);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case 1:
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Builds a row in the same four-field order success uses, with a waiting
                // placeholder in the reply slot.
                String[] array = {
                        TimeUtil.getChatTime(System.currentTimeMillis()),
                        msgEt.getText().toString(),
                        "请耐心等待客服回复", gradenum + "年" + classnum + "班" };
                // Clearing the input also disables the send button through the text watcher.
                msgEt.setText("");
                // Without an adapter the row goes into data and a new adapter wraps it; otherwise
                // it is appended to the adapter's own list.
                if (mAdapter == null) {
                    data.add(array);
                    mAdapter = new XListAdapter(data);
                    xListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(array);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                break;
            }
        }
    };

    @Override
    public void success(String reString) {
        pb.setVisibility(View.GONE);
        // A null or empty reply leaves the list untouched and shows a no-new-data toast.
        if (reString != null && !reString.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(reString);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                	JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // TimeUtil formats add_time and can throw a ParseException, which is caught
                    // along with JSON errors.
                    String time = TimeUtil.isYeaterday(jsonObject.getString("add_time"));
                    String[] array = { time, jsonObject.getString("info"),
                            jsonObject.getString("content"),
                            jsonObject.getString("gradenum") + "年"
                                    + jsonObject.getString("classnum") + "班" };
                    data.add(array);
                    // Only the last element's id is kept in minid.
                    if (i + 1 == length)
                        minid = jsonObject.getString("id");
                }
                // A new adapter is built on every load, wrapping the list refilled since
                // initUserData.
                mAdapter = new XListAdapter(data);
                xListView.setAdapter(mAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
                T.showShort(this, "加载失败");
            } catch (ParseException e) {
                e.printStackTrace();
                T.showShort(this, "加载失败");
            }
        } else
            T.showShort(this, "暂无新数据");
    }

    public class XListAdapter extends BaseAdapter {
        /**
         * Keeps the caller's list reference, so both setData overloads change that same list.
         */
        private List<String[]> data;

        public XListAdapter(List<String[]> data) {
            this.data = data;
        }

        public void setData(String[] array) {
            this.data.add(array);
        }

        public void setData(List<String[]> data) {
            this.data.addAll(data);
        }

        @Override
        public int getCount() {
            // Reports zero rows when the list is null.
            return (data == null) ? 0 : data.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_kefu, null);
                holder = new ViewHolder();
                holder.dateTextView = (TextView) convertView
                        .findViewById(R.id.txt_date);
                holder.classTextView = (TextView) convertView
                        .findViewById(R.id.txt_class);
                holder.fromTextView = (TextView) convertView
                        .findViewById(R.id.txt_cus);
                holder.txtTextView = (TextView) convertView
                        .findViewById(R.id.txt_cus_reply);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            String[] sms = getItem(position);
            holder.dateTextView.setText(sms[0]);
            holder.fromTextView.setText(sms[1]);
            // An empty reply string is shown as the waiting placeholder.
            holder.txtTextView.setText(sms[2].equals("") ? "请耐心等待客服回复"
                    : sms[2]);
            holder.classTextView.setText(sms[3]);
            return convertView;
        }
    }

    /**
     * Caches the four row TextViews in the view tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView dateTextView, classTextView, fromTextView, txtTextView;
    }
}
