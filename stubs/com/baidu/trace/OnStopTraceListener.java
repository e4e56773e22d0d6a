// Stands in for the Baidu Yingyan trace SDK's OnStopTraceListener (not served by any registry).
package com.baidu.trace;

public interface OnStopTraceListener {
	void onStopTraceSuccess();

	void onStopTraceFailed(int code, String message);
}
