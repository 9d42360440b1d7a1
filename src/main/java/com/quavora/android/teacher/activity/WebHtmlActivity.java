/*
 * Displays a web page whose address and title come from the launching intent's "type" and "title"
 * extras. With the "local" extra set to true it loads without a network check. Otherwise it loads
 * only when connected, and shows a message instead when offline. The progress bar stays visible
 * until the WebViewClient reports that the page has finished.
 */
package com.quavora.android.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavora.android.teacher.R;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.T;

/**
 * 功能：显示传入地址的网页
 * 
 */
public class WebHtmlActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private Button backButton;
	private ProgressBar pb;
	private String url = "";
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webhtml_activity);
		setViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setViews() {
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		// The address travels in the "type" extra.
		url = getIntent().getStringExtra("type");
		titleTextView.setText(getIntent().getStringExtra("title"));
		pb = (ProgressBar) findViewById(R.id.pb);
		if (getIntent().getBooleanExtra("local", false)) {
			pb.setVisibility(View.VISIBLE);
			loadFromUrl(url);
		}else {
			if (NetUtil.isNetConnected(this)) {
				pb.setVisibility(View.VISIBLE);
				loadFromUrl(url);
			} else {
				T.showShort(this, "网络未开启");
			}
		}
	}

	private void loadFromUrl(String url) {
		// A WebViewClient keeps link navigation inside this WebView and supplies the callback that
		// hides the progress bar.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
			
		default:
			break;
		}

	}

}
