// Stand-in for the iFlytek MSC speech SDK (not served by any registry): receives the identity service's results.
package com.iflytek.cloud;

import android.os.Bundle;

public interface IdentityListener {
	void onResult(IdentityResult result, boolean islast);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	void onError(SpeechError error);
}
