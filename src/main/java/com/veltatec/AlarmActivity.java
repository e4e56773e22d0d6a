/*
 * Shows the image file whose path arrives in the "url" extra; Back closes it.
 */
package com.veltatec;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

//点击图片，图片显示大图的activity
public class AlarmActivity extends Activity {
	public ImageView iv_alarm;//警报图片显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarmimage);
		iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
		//接收数据
		String url=getIntent().getStringExtra("url");
		//显示数据
		iv_alarm.setImageBitmap(BitmapFactory.decodeFile(url));
	}

	//退出时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//结束当前页面
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		// Returns false for every key, Back included after finish(), so no key is reported as
		// handled.
		return false;
	}
}
