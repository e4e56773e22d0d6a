package com.alroria.videoUtil;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists the device's codecs. */
public class MyMediaCodec {
	/** "name encoder|decoder [types]" for every codec, each also written to the log. */
	public static List<String> getMediaCodecList() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			String line = info.getName() + (info.isEncoder() ? " encoder " : " decoder ") + Arrays.toString(info.getSupportedTypes());
			Log.d("MyMediaCodec", line);
			list.add(line);
		}
		return list;
	}
}
