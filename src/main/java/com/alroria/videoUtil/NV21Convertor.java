package com.alroria.videoUtil;

import java.nio.ByteBuffer;

/**
 * Turns an NV21 frame (the Y plane, then V and U interleaved) into the encoder's 4:2:0 layout:
 * planar (Y, all of U, all of V) or semi-planar (Y, then U and V interleaved).
 */
public class NV21Convertor {
	private final int size;
	private final boolean planar;

	public NV21Convertor(int width, int height, boolean planar) {
		this.size = width * height;
		this.planar = planar;
	}

	/** Writes the converted frame into buffer from its position, which ends after the frame. */
	public void convert(byte[] data, ByteBuffer buffer) {
		buffer.put(data, 0, size);
		int quarter = size / 4;
		if (planar) {
			for (int i = 0; i < quarter; i++) {
				buffer.put(data[size + 2 * i + 1]);
			}
			for (int i = 0; i < quarter; i++) {
				buffer.put(data[size + 2 * i]);
			}
		} else {
			for (int i = 0; i < quarter; i++) {
				buffer.put(data[size + 2 * i + 1]);
				buffer.put(data[size + 2 * i]);
			}
		}
	}
}
