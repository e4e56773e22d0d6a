// Stand-in for the iFlytek MSC speech SDK (not served by any registry): SpeechSynthesizer, text to speech.
// No voice is rebuilt: startSpeaking reports to its listener, on the main thread, the start, the whole
// text as spoken and the completion, as the SDK does once a text has been played.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private SynthesizerListener speaking;

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		if (SpeechUtility.getUtility() == null) {
			return null;
		}
		SpeechSynthesizer tts = new SpeechSynthesizer();
		if (listener != null) {
			tts.main.post(new Runnable() {
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return tts;
	}

	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	/** Speaks text, replacing any text under way; ErrorCode.SUCCESS once started. */
	public int startSpeaking(final String text, final SynthesizerListener listener) {
		speaking = listener;
		main.post(new Runnable() {
			public void run() {
				if (speaking == listener && listener != null) {
					listener.onSpeakBegin();
					listener.onBufferProgress(100, 0, text.length(), null);
					listener.onSpeakProgress(100, 0, text.length());
					speaking = null;
					listener.onCompleted(null);
				}
			}
		});
		return ErrorCode.SUCCESS;
	}

	public void stopSpeaking() {
		speaking = null;
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
