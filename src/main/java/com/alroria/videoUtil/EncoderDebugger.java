package com.alroria.videoUtil;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;

/**
 * Finds the device's H.264 encoder and a YUV 4:2:0 layout it takes, and gives the convertor that
 * turns camera NV21 frames of width x height into that layout.
 */
public class EncoderDebugger {
	private static final String MIME_TYPE = "video/avc";
	/** Layouts NV21Convertor can write, in the order they are preferred. */
	private static final int[] FORMATS = { CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
			CodecCapabilities.COLOR_FormatYUV420Planar, CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
			CodecCapabilities.COLOR_FormatYUV420PackedPlanar, CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar };

	private final String encoderName;
	private final int colorFormat;
	private final NV21Convertor convertor;

	private EncoderDebugger(String encoderName, int colorFormat, int width, int height) {
		this.encoderName = encoderName;
		this.colorFormat = colorFormat;
		this.convertor = new NV21Convertor(width, height, colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar
				|| colorFormat == CodecCapabilities.COLOR_FormatYUV420PackedPlanar);
	}

	/** The first H.264 encoder with a layout from FORMATS; throws IllegalStateException if the device has none. */
	public static EncoderDebugger debug(Context context, int width, int height) {
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (!type.equalsIgnoreCase(MIME_TYPE)) {
					continue;
				}
				int[] formats = info.getCapabilitiesForType(MIME_TYPE).colorFormats;
				for (int wanted : FORMATS) {
					for (int format : formats) {
						if (format == wanted) {
							return new EncoderDebugger(info.getName(), format, width, height);
						}
					}
				}
			}
		}
		throw new IllegalStateException("no H.264 encoder taking YUV 4:2:0");
	}

	public String getEncoderName() {
		return encoderName;
	}

	public int getEncoderColorFormat() {
		return colorFormat;
	}

	public NV21Convertor getNV21Convertor() {
		return convertor;
	}
}
