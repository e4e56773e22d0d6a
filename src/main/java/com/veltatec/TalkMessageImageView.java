/*
 * A single ImageView, built in code with no layout file, is the whole content view: it loads a Uri
 * extra, scales it and ends the activity on any tap.
 */
package com.veltatec;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/** 聊天图片放大: 全屏显示 Intent 中 chatimg_temp 指向的图片, 点击关闭 */
public class TalkMessageImageView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setId(R.id.talkmessage_imageview);
		// FIT_CENTER keeps the aspect ratio and fits the whole picture inside the view, centred,
		// so nothing is cropped.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageURI((Uri) getIntent().getParcelableExtra("chatimg_temp"));
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
	}
}
