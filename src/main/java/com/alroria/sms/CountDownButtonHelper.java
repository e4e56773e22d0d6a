/*
 * Disables a button on start and lets a CountDownTimer write the remaining seconds plus a suffix
 * into it at each step. When the timer ends, the button is re-enabled and the optional finish
 * listener is called.
 */
package com.alroria.sms;

import android.os.CountDownTimer;
import android.widget.Button;

/** 获取验证码按钮的倒计时: 计时中按钮不可点, 显示剩余秒数 */
public class CountDownButtonHelper {
	public interface OnFinishListener {
		void finish();
	}

	private final Button button;
	private final CountDownTimer timer;
	private OnFinishListener listener;

	public CountDownButtonHelper(final Button button, final String text, int seconds, int step) {
		this.button = button;
		timer = new CountDownTimer(seconds * 1000L, step * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds: 59,400 ms left shows as 60.
				button.setText((millisUntilFinished + 999) / 1000 + text);
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		button.setEnabled(false);
		timer.start();
	}
}
