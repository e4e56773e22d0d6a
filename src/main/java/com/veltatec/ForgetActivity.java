package com.veltatec;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.alroria.internet.HTTPRequest;
import com.alroria.internet.socketConn;
import com.alroria.sms.CountDownButtonHelper;
import com.alroria.utils.Encode;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 忘记密码 / 重置密码界面 (由 Login.forget_passwd 打开)
 *
 * 获取验证码: /getcaptcha?u=账号&pwd=&t=2
 * 重置密码:   /forget?u=账号&pwd=md5(md5(新密码))&captcha=验证码
 * 服务器的纯文本回复由 HTTPRequest 转给 handler: what 1 = 修改成功, what 0 = 修改失败。
 * (含 "result" 的 JSON 回复, 例如获取验证码的回复, HTTPRequest 交给 Login.handler。)
 */
public class ForgetActivity extends AppCompatActivity {

	public static Handler handler;

	private EditText account;
	private EditText pwd;
	private EditText qrpwd;
	private EditText code;
	private Button btn_codes;
	/** 本实例创建的 handler, onDestroy 时只清除自己的 */
	private Handler myHandler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ExitApplication.getInstance().addActivity(this);

		account = (EditText) findViewById(R.id.forget_account);
		pwd = (EditText) findViewById(R.id.forget_pwd);
		qrpwd = (EditText) findViewById(R.id.forget_qrpwd);
		code = (EditText) findViewById(R.id.forget_code);
		btn_codes = (Button) findViewById(R.id.forget_codes);

		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 密码修改成功, 回到登录界面
					Utils.showMsg(ForgetActivity.this, getResources().getString(R.string.forget_success));
					finish();
					break;
				case 0:// 修改失败, 留在本界面
					Utils.showMsg(ForgetActivity.this, getResources().getString(R.string.forget_fail));
					break;
				default:
					break;
				}
			}
		};
		handler = myHandler;
	}

	@Override
	protected void onDestroy() {
		if (handler == myHandler) {
			handler = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取验证码 (android:onClick)
	 */
	public void forget_codes(View v) {
		String acc = account.getText().toString();
		if (acc.length() < 7 || acc.length() > 11) {
			Utils.showMsg(this, getResources().getString(R.string.zhcd));
			return;
		}
		String command = "http://" + socketConn.HOST + ":" + socketConn.PORT
				+ "/getcaptcha?u=" + enc(acc) + "&pwd=" + "" + "&t=2";
		HTTPRequest.send(command);
		Utils.showMsg(this, getResources().getString(R.string.send));
		CountDownButtonHelper helper = new CountDownButtonHelper(btn_codes,
				getResources().getString(R.string.countdown), 60, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				btn_codes.setText(getResources().getString(R.string.again));
			}
		});
		helper.start();
	}

	/**
	 * 重置密码 (android:onClick)
	 */
	public void forget_submit(View v) {
		String acc = account.getText().toString();
		String newPwd = pwd.getText().toString();
		String confirmPwd = qrpwd.getText().toString();
		String captcha = code.getText().toString().trim();
		if (acc.length() < 7 || acc.length() > 11) {
			Utils.showMsg(this, getResources().getString(R.string.zhcd));
		} else if (newPwd.equals("")) {
			Utils.showMsg(this, getResources().getString(R.string.mmbwk));
		} else if (!newPwd.equals(confirmPwd)) {
			Utils.showMsg(this, getResources().getString(R.string.mmbyz));
		} else if (captcha.equals("")) {
			Utils.showMsg(this, getResources().getString(R.string.code_fail));
		} else {
			String command = "http://" + socketConn.HOST + ":" + socketConn.PORT
					+ "/forget?u=" + enc(acc)
					+ "&pwd=" + Encode.getEncode("MD5", Encode.getEncode("MD5", newPwd))
					+ "&captcha=" + enc(captcha);
			HTTPRequest.send(command);
		}
	}

	/**
	 * 返回登录界面 (android:onClick)
	 */
	public void forget_back(View v) {
		finish();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
