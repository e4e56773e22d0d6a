// Stand-in for the iFlytek MSC speech SDK (not served by any registry): the parameter names the app sets.
package com.iflytek.cloud;

public class SpeechConstant {
	/** Set to null, clears every parameter set before. */
	public static final String PARAMS = "params";
	public static final String MFV_SCENES = "scenes";
	public static final String MFV_SST = "sst";
	public static final String ENGINE_TYPE = "engine_type";
	public static final String TYPE_CLOUD = "cloud";
	public static final String VOICE_NAME = "voice_name";
	public static final String SPEED = "speed";
	public static final String PITCH = "pitch";
	public static final String VOLUME = "volume";
	public static final String STREAM_TYPE = "stream_type";
}
