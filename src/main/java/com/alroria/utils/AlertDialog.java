package com.alroria.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 提示框: 创建即显示, 一段文字和一个按钮 */
public class AlertDialog {
	private final Dialog dialog;
	private final TextView message;
	private final Button positive;

	public AlertDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		message = new TextView(context);
		positive = new Button(context);
		layout.addView(message);
		layout.addView(positive);
		dialog = new Dialog(context);
		dialog.setContentView(layout);
		dialog.show();
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
