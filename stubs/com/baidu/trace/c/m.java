// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): reports a JSON error of the device info.
package com.baidu.trace.c;

import org.json.JSONException;

final class m {
	static void access$6900(JSONException e) {
		com.baidu.trace.d.a("device info: " + e);
	}
}
