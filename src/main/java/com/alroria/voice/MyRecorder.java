/*
 * Records the microphone to an AMR narrowband file whose path is fixed by the name. start must
 * come before stop. A failed start leaves recorder null, so stop does nothing and getAmplitude
 * returns 0.
 */
package com.alroria.voice;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** 录音: 麦克风录成 AMR, 存为 /sdcard/cloudchat/myvoice/<name>.amr */
public class MyRecorder {
	private final String path;
	private MediaRecorder recorder;

	public MyRecorder(String name) {
		path = Environment.getExternalStorageDirectory() + "/cloudchat/myvoice/" + name + ".amr";
	}

	public void start() {
		// The folder is created before recording, since the recorder does not create it.
		new File(path).getParentFile().mkdirs();
		// Every start builds a new MediaRecorder, and the source, format, encoder and output file
		// are set in the order MediaRecorder needs.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// On failure the recorder is released and dropped, so stop does not call stop on a
			// recorder that never started.
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) { // 录音过短时 stop 失败
				e.printStackTrace();
			}
			// Released even when stop threw, which frees the microphone for the next recording.
			recorder.release();
			recorder = null;
		}
	}

	/** 自上次调用以来的最大振幅 (0..32767), 未在录音时为 0 */
	public double getAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
