// Stands in for the app's native Speex wrapper (com.speex.util.SpeexUtil, a JNI library the app ships
// and no registry serves). It keeps the wrapper's calls and frame sizes and does the coding with the
// Java port of Speex (org.xiph.speex, Maven Central com.tianscar.javasound:javasound-speex):
// narrowband 8 kHz mono, quality 4, so one frame of 160 samples becomes 20 bytes and back.
package com.speex.util;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

public class SpeexUtil {
	private static final int MODE_NB = 0, QUALITY = 4, RATE = 8000;
	private static SpeexUtil instance;
	private final SpeexEncoder encoder = new SpeexEncoder();
	private final SpeexDecoder decoder = new SpeexDecoder();

	private SpeexUtil() {
		encoder.init(MODE_NB, QUALITY, RATE, 1);
		decoder.init(MODE_NB, RATE, 1, false);
	}

	public static synchronized SpeexUtil getInstance() {
		if (instance == null) {
			instance = new SpeexUtil();
		}
		return instance;
	}

	/** Encodes one frame: size samples of in from offset (zero-padded to 160); returns the bytes written to out. */
	public synchronized int encode(short[] in, int offset, byte[] out, int size) {
		short[] frame = new short[encoder.getFrameSize()];
		System.arraycopy(in, offset, frame, 0, Math.max(0, Math.min(size, frame.length)));
		encoder.processData(frame, 0, frame.length);
		return encoder.getProcessedData(out, 0);
	}

	/** Decodes size bytes of one frame into out; returns the samples written (0 if the bytes are not a frame). */
	public synchronized int decode(byte[] in, short[] out, int size) {
		try {
			decoder.processData(in, 0, size);
			return decoder.getProcessedData(out, 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
