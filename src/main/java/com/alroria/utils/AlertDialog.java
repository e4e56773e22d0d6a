/*
 * Builds a dialog in code, a vertical layout with a message text above a button, and shows it at
 * once from the constructor. setMessage and setPositiveButton fill it in after it is already on
 * screen.
 */
package com.alroria.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 简单提示框: 创建即显示, 一段文字和一个按钮 */
public class AlertDialog {
	private final Dialog dialog;
	private final TextView message;
	private final Button positive;

	public AlertDialog(Context context) {
		dialog = new Dialog(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		message = new TextView(context);
		positive = new Button(context);
		// The button stays hidden until setPositiveButton gives it text and a listener, so a
		// dialog with only a message has no button.
		positive.setVisibility(View.GONE);
		root.addView(message);
		root.addView(positive);
		dialog.setContentView(root);
		// The back key and outside taps do not close it, so dismiss is the only way to close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
		positive.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
