/*
 * Sets a camera's preview size and orientation, and takes pictures whose JPEG bytes are written to
 * a file named by Datum. Once the write is over, the screen chosen by mode gets the SUCCESS
 * message through its handler.
 */
package com.alroria.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;

import com.alroria.datum.Datum;
import com.veltatec.AttendanceActivity;
import com.veltatec.FaceSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** 签到、人脸库界面的相机: 预览尺寸与方向, 拍照保存到 /sdcard/cloudchat/sign_in/<Datum.getPhotoname()> */
public class CameraUtils {
	/** 拍照完成后发给界面的消息 */
	public static final int SUCCESS = 233;

	/** 预览大小取最接近 width x height 的尺寸, 预览方向随屏幕方向 (相机按常见的横向安装) */
	public static void setCameraAndDisplay(Activity activity, int width, int height, Camera camera) {
		// The preview is stopped before the parameters change and restarted at the end, because
		// the preview size is not changed while a preview runs.
		camera.stopPreview();
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = null;
		for (int i = 0; sizes != null && i < sizes.size(); i++) {
			Camera.Size s = sizes.get(i);
			// Closeness is measured by pixel area. Example: for 640x480 (307200), 800x600 differs
			// by 172800 and 640x360 by 76800, so 640x360 wins. On a tie the earlier size is kept.
			if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
				best = s;
			}
		}
		// With no supported sizes listed, the parameters are left as they were.
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
			camera.setParameters(parameters);
		}
		int[] degrees = {0, 90, 180, 270};
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// rotation is 0..3 and indexes degrees. ROTATION_0 gives (90-0+360)%360 = 90, and
		// ROTATION_90 gives 0.
		camera.setDisplayOrientation((90 - degrees[rotation % 4] + 360) % 360);
		camera.startPreview();
	}

	/** 拍照: mode 2 交给 AttendanceActivity.yanzhandler, mode 3 交给 FaceSettingActivity.takehandler; 相机未打开时不拍 */
	public static void cameraOn(Camera camera, final int mode) {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				File folder = new File(Environment.getExternalStorageDirectory() + "/cloudchat/sign_in/");
				// The result is ignored because mkdirs returns false when the folder already
				// exists.
				folder.mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(new File(folder, Datum.getPhotoname()));
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Any mode other than 2 goes to FaceSettingActivity.takehandler.
				Handler handler = mode == 2 ? AttendanceActivity.yanzhandler : FaceSettingActivity.takehandler;
				// This runs after the try block, so it follows both a finished write and a caught
				// IOException.
				handler.sendEmptyMessage(SUCCESS);
			}
		});
	}
}
