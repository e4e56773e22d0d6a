// Stand-in for the iFlytek MSC speech SDK (not served by any registry): the app's entry point to the service.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	/** Keeps the appid parameters the app starts the service with. */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}

	/** The utility createUtility made, or null: the SDK's engines are not made before it. */
	public static synchronized SpeechUtility getUtility() {
		return utility;
	}
}
