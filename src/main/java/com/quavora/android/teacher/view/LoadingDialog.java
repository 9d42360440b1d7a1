/*
 * Wraps an Android Dialog that shows a progress bar and a message from the loading_data_dialog
 * layout. The message is stored first, through the constructor or setTxt, and dialogShow builds
 * the dialog and writes the message into the detail view. The other dialog methods act on the
 * dialog that dialogShow builds, so it must run first.
 */
package com.quavora.android.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavora.android.teacher.R;

public class LoadingDialog {
	private String txt;
	private Context context;
	private Dialog dialog;
	private ProgressBar pb;
	private TextView detail;

	public LoadingDialog() {
	}

	public LoadingDialog(Context context, String txt) {
		this.context = context;
		this.txt = txt;
	}

	public void setTxt(String str) {
		this.txt = str;
	}

	public void dialogShow() {

		dialog = new Dialog(context, R.style.mydialog);
		dialog.setContentView(R.layout.loading_data_dialog);
		dialog.show();

		pb = (ProgressBar) dialog.findViewById(R.id.progressBar);
		detail = (TextView) dialog.findViewById(R.id.detail);

		prepare(pb, detail);
	}

	public void setCancelable(boolean isCancelable) {
		dialog.setCancelable(isCancelable);
	}

	/**
	 * 判断dialog是否正在showing
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * This is an overridable hook, and this version only sets the text and leaves the progress bar
	 * unchanged.
	 */
	protected void prepare(ProgressBar progressBar, TextView detail) {
		detail.setText(txt);
	}

	protected void close() {

		dialog.cancel();
	}

	/**
	 * this dialog disappears;
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * set the text of the alert;
	 */
	public void showText(String mess) {

		setTxt(mess);
		prepare(pb, detail);
	}

}
