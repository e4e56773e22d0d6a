/*
 * Shows a full-screen incoming-call prompt for a video or voice call and answers the caller over
 * the socketConn link. It builds a JSON reply prefix in the shared sendMsgs from the command, own
 * account and caller. Each button appends an isagree flag ("0" decline, "1" accept), the port and
 * the local Wi-Fi IP, sends it through Utils.send and dismisses the popup. Accepting also stores
 * the session and caller in Datum, then opens VideoActivity for video or WaittingPop for voice.
 */
package com.alroria.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.Utils;
import com.veltatec.R;
import com.veltatec.VideoActivity;

public class ChatAgreePop {
	public static LinearLayout linearlayout;
	static String sendMsgs = "";
	private static Context context;
	public static Button btn_jt, btn_close;
	public static PopupWindow popupWindow;
	public static ImageView iv_img;
	public static TextView tv_name;
	public static TextView tv_type;

	public static void openPop(Context ctx, String account, socketConn appUtil, String type, String fromU, String time,
			final String address, final String port, String fromName, String id) {
		// Only one prompt is kept: a prompt still showing from an earlier call is closed first.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		sendMsgs = "";
		context = ctx;

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.chat_agree, null, true);

		linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_chat);
		btn_close = (Button) menuView.findViewById(R.id.btn_close);
		btn_jt = (Button) menuView.findViewById(R.id.btn_jt);
		iv_img = (ImageView) menuView.findViewById(R.id.iv_img);
		tv_name = (TextView) menuView.findViewById(R.id.tv_name);
		tv_name.setText(fromName);
		tv_type = (TextView) menuView.findViewById(R.id.tv_type);
		// The type picks both the label and the command; example: "video" starts the reply as
		// {"cmd":"isvideo","id":".
		if (type.equals("video")) {
			tv_type.setText(ctx.getResources().getString(R.string.spdh));
			sendMsgs = "{\"cmd\":\"isvideo\",\"id\":\"";
		} else if (type.equals("voice")) {
			tv_type.setText(ctx.getResources().getString(R.string.yydh));
			sendMsgs = "{\"cmd\":\"isvoice\",\"id\":\"";
		}
		// Example: account "a", fromU "b" give ..."id":"a","fromU":"b","isagree":" and the button
		// click later closes the string.
		sendMsgs += account + "\",\"fromU\":\"" + fromU + "\",\"isagree\":\"";
		// Read once when the prompt opens, so both buttons report the same address.
		final String ip = Utils.getWifiIp(ctx);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发消息：拒绝
				sendMsgs += "0\",\"port\":\"" + port + "\",\"address\":\"" + ip + "\"}";
				Utils.send(appUtil, sendMsgs);
				// Cleared after sending so the prefix cannot be appended to twice within the same
				// prompt.
				sendMsgs = "";
				popupWindow.dismiss();
			}
		});
		btn_jt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发消息：接听
				sendMsgs += "1\",\"port\":\"" + port + "\",\"address\":\"" + ip + "\"}";
				Utils.send(appUtil, sendMsgs);
				sendMsgs = "";
				popupWindow.dismiss();
				// the call's session and the caller's number, for the media link (VSocketConn routes by Vv)
				Datum.setSession(id);
				Datum.setFromU(fromU);
				
				// Vv 1 means video and 2 means voice; the media link reads this value to route the
				// call.
				if (type.equals("video")) {
					Datum.setVv(1);
					Intent intent = new Intent(ctx, VideoActivity.class);
					ctx.startActivity(intent);
				} else if (type.equals("voice")) {
					Datum.setVv(2);
					// The caller is wrapped in quotes because WaittingPop writes it directly
					// inside a JSON array.
					WaittingPop.openPop(ctx, account, appUtil, "\"" + Datum.getFromU() + "\"", fromName);
				}
								
			}
		});
		// The menu key closes the prompt; returning true consumes every key, including ones not
		// handled.
		linearlayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				}
				return true;
			}

		});
		// Focusable, so the popup receives key events and touch input while it is shown.
		popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		LayoutInflater factory = LayoutInflater.from(context);
		View convertView = null;
		// The room layout depends on the room: 0 and 5 use activity_main, 1 uses chat, 2 to 4
		// use group_chat. Any other value leaves convertView null. The popup is anchored to the activity's window.
		if (Datum.getRoom() == 0 || Datum.getRoom() == 5) {
			convertView = factory.inflate(R.layout.activity_main, null);
		} else if (Datum.getRoom() == 1) {
			convertView = factory.inflate(R.layout.chat, null);
		} else if (Datum.getRoom() == 2) {
			convertView = factory.inflate(R.layout.group_chat, null);
		} else if (Datum.getRoom() == 3) {
			convertView = factory.inflate(R.layout.group_chat, null);
		} else if (Datum.getRoom() == 4) {
			convertView = factory.inflate(R.layout.group_chat, null);
		}
		// ctx must be an Activity; the cast fails for any other Context.
		popupWindow.showAtLocation(((Activity) ctx).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popupWindow.update();

	}

}
