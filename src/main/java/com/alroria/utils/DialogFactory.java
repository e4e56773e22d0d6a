/*
 * Creates a progress dialog with the given tip that the back key cannot cancel, without showing
 * it. The caller shows and dismisses it.
 */
package com.alroria.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** 等待对话框 */
public class DialogFactory {
	public static Dialog createRequestDialog(Context context, String tip) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(tip);
		dialog.setCancelable(false);
		return dialog;
	}
}
