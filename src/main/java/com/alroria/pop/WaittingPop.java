/*
 * Runs a voice call: a full-screen popup with a call timer and hang-up button, plus a capture
 * thread and a playback thread sharing static audio state. openPop calls init, which stops and
 * joins any running threads, builds an 8 kHz mono 16-bit AudioRecord and AudioTrack, and starts
 * the capture thread at once. It then authenticates on VSocketConn. onStart later resets the
 * timer, routes audio to the earpiece and starts playback. Packets enter through getdata into a
 * one-slot buffer guarded by receiveLock, and isRecording ends both loops.
 */
package com.alroria.pop;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alroria.datum.Datum;
import com.alroria.internet.VSocketConn;
import com.alroria.internet.socketConn;
import com.alroria.utils.FCS;
import com.alroria.utils.Utils;
import com.speex.util.SpeexUtil;
import com.veltatec.R;

public class WaittingPop {
	
	public static LinearLayout linearlayout;
	static String sendMsgs = "";
	private static Context context;
	public static PopupWindow popupWindow;
	public static ImageButton close;
	public static ImageView iv_img;
	public static TextView tv_name;
	public static TextView tv_type;
	public static Chronometer timer;
	
	/**
	 * One pending packet; a new one overwrites any packet not yet played, and null means nothing
	 * is waiting.
	 */
	static byte[] receiveData;
	
	private static int recBufSize = 0;
	private static int playBufSize = 0;
	
	private static String TAG = "智慧云谷";

	private static final int frequency = 8000;
	private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private static AudioRecord audioRecord;
	private static AudioTrack audioTrack;
	private static AcousticEchoCanceler aec;
	private static NoiseSuppressor ns;
	private static Thread recordThread;
	private static Thread playThread;
	private static final Object receiveLock = new Object();

	/**
	 * The mode and speaker state before the call, captured once by changeToReceiver and put back
	 * by Stop.
	 */
	private static int savedMode = AudioManager.MODE_NORMAL;
	private static boolean savedSpeakerOn = false;
	private static boolean audioRouted = false;

	/**
	 * Shared run flag: both thread loops check it before every frame.
	 */
	public static boolean isRecording = false;
	
	private static AudioManager audioManager;
	
	public static String account = "";
	
	public static void openPop(Context ctx, String id, socketConn appUtil, final String toU, String toUname) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		context = ctx;
		account = id;
		init(context);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.waitting, null, true);

		linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_wait);
		close = (ImageButton) menuView.findViewById(R.id.close);
		iv_img = (ImageView) menuView.findViewById(R.id.iv_img);
		tv_name = (TextView) menuView.findViewById(R.id.tv_name);
		tv_name.setText(toUname);
		tv_type = (TextView) menuView.findViewById(R.id.tv_type);
		timer = (Chronometer) menuView.findViewById(R.id.timer);
		
		//Vsocket认证
		VSocketConn.Certification(account, Datum.getFromU(), Datum.getSession());
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发消息：结束语音
				sendMsgs = "{\"cmd\":\"endvoice\",\"id\":\"" + account + "\",\"toU\":[" + toU + "],\"address\":\"0\"}";
				Utils.send(appUtil, sendMsgs);
				onStop();
				
				// 结束通话
				byte[] data = FCS.EndCall(account, Datum.getFromU(), Datum.getSession());
			    VSocketConn.send(data);
			}
		});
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
		popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(((Activity) ctx).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popupWindow.update();

	}
	
	/**
	 * Copies the bytes so the caller may reuse its buffer after this returns.
	 */
	public static void getdata(byte[] data){
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		synchronized (receiveLock) {
			receiveData = copy;
		}
	}

	public static void onStart(String appname, int mode) {
		onReset();
		timer.start();
		tv_type.setVisibility(View.GONE);
		timer.setVisibility(View.VISIBLE);
		
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Start();
	}

	/**
	 * Routes audio to the earpiece before playback begins; the capture thread is already running
	 * from init.
	 */
	public static void Start() {
		isRecording = true;
		changeToReceiver();
		playThread = new PlayThread();
		playThread.start();

	}

	/**
	 * Clearing the flag ends both loops at their next check; each thread then stops and releases
	 * its own audio object in its finally block.
	 */
	public static void Stop() {
		isRecording = false;
		RecordThread.interrupted();
		PlayThread.interrupted();
		// Only restores when changeToReceiver has saved state, so calling Stop twice is harmless.
		if (audioRouted) {
			audioManager.setMode(savedMode);
			audioManager.setSpeakerphoneOn(savedSpeakerOn);
			audioRouted = false;
		}

	}

	public static void onStop() {
		timer.stop();
		Stop();
		popupWindow.dismiss();
	}

	public static void onStop(final String toU, String appname) {
		timer.stop();
		Stop();
		popupWindow.dismiss();
	}

	public static void onReset() {
		// Resetting the base to now makes the timer count from zero.
		timer.setBase(SystemClock.elapsedRealtime());
	}

	public static void init(Context context) {
		// Stopping and joining first ensures the old threads have released their audio objects
		// before new ones are created.
		Stop();
		joinThreads();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// The platform's minimum buffer sizes for 8000 Hz mono 16-bit PCM.
		recBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
		Log.e(TAG, "recBufSize--"+recBufSize);
		playBufSize = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
		Log.e(TAG, "playBufSize--"+playBufSize);
        // With an echo canceller present, the voice-communication source is used; otherwise the
        // plain microphone.
        if (isAECAvailable()) {
			audioRecord = new AudioRecord(AudioSource.VOICE_COMMUNICATION, frequency, channelConfiguration, audioEncoding, recBufSize);
		}else{
			audioRecord = new AudioRecord(AudioSource.MIC, frequency, channelConfiguration, audioEncoding, recBufSize);
		}
		
		if (isAECAvailable()) {
			aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
			aec.setEnabled(true);

		}
		if (isNSAvailable()) {
			ns = NoiseSuppressor.create(audioRecord.getAudioSessionId());
			ns.setEnabled(true);
		}
		
		if (audioTrack != null) {
			audioTrack.release();
		}
		// The track shares the recorder's audio session so the echo canceller can see what is
		// played.
		if (isAECAvailable() && audioRecord !=null) {
			audioTrack = new AudioTrack(AudioManager.MODE_NORMAL, frequency, channelConfiguration, audioEncoding, playBufSize, AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());
		}else{
			audioTrack = new AudioTrack(AudioManager.MODE_NORMAL, frequency, channelConfiguration, audioEncoding, playBufSize, AudioTrack.MODE_STREAM);
		}		
		
		// Capture starts here, before onStart, so outgoing voice is sent as soon as the popup
		// opens.
		isRecording = true;
		recordThread = new RecordThread();
		recordThread.start();
		
	}
	
    private static boolean isAECAvailable() {
        return AcousticEchoCanceler.isAvailable();
    }
    
    private static  boolean isNSAvailable() {
        return NoiseSuppressor.isAvailable();
    }

	private static void joinThreads() {
		try {
			if (recordThread != null) {
				recordThread.join();
			}
			if (playThread != null) {
				playThread.join();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
    
    /**
     * Switches to the loudspeaker without saving the earlier state, so Stop restores only what
     * changeToReceiver saved.
     */
    public void changeToSpeaker() {
    	audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}

	public static void changeToReceiver() {
		// Saving only on the first call keeps repeated calls from overwriting the pre-call state
		// with call state.
		if (!audioRouted) {
			savedMode = audioManager.getMode();
			savedSpeakerOn = audioManager.isSpeakerphoneOn();
			audioRouted = true;
		}
		audioManager.setSpeakerphoneOn(false);
		// MODE_IN_COMMUNICATION exists from API 11; older versions fall back to MODE_IN_CALL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}
	
	private static class RecordThread extends Thread {
		@Override
		public void run() {
			try {
				audioRecord.startRecording();
				while (isRecording) {
					// 录音、Speex编码后发送
					short[] bufferRead = new short[160];
					byte[] encodeData = new byte[320];
					byte[] sendData = new byte[20];
					int bufferReadResult = audioRecord.read(bufferRead, 0, 160);
					int totalBytes = SpeexUtil.getInstance().encode(bufferRead, 0, encodeData, bufferReadResult);
					// Should the encoder return more than 20 bytes, arraycopy throws and the catch
					// below ends capture.
					System.arraycopy(encodeData, 0, sendData, 0, totalBytes);
					byte[] data;
					data = FCS.Voice(account, Datum.getFromU(), sendData);
				    VSocketConn.send(data);
				}
				audioRecord.stop();
			} catch (Throwable t) {
				Log.e(TAG, t.getMessage());
			} finally {
				// Effects are released and nulled here so the next init starts with none attached.
				audioRecord.release();
				if (aec != null) {
					aec.release();
					aec = null;
				}
				if (ns != null) {
					ns.release();
					ns = null;
				}
			}

		}
	}

	private static class PlayThread extends Thread {
		@Override
		public void run() {
			try {
				audioTrack.play();
				while (isRecording) {
					int desize = 0;
					short[] decodeData = new short[160];
					// Decoding under the lock stops getdata from swapping the buffer mid-decode;
					// clearing it makes each packet play once.
					synchronized (receiveLock) {
						if (receiveData != null) {
							desize = SpeexUtil.getInstance().decode(receiveData, decodeData, receiveData.length);
							receiveData = null;
						}
					}
					// With nothing pending desize stays 0 and the loop checks again straight away.
					if (desize > 0) {
						audioTrack.write(decodeData, 0, desize);
						Log.e(TAG, ""+desize);
					}
				}
				audioTrack.stop();
			} catch (Throwable t) {
				Log.e(TAG, t.getMessage());
			} finally {
				audioTrack.release();
			}
		}
	}

}
