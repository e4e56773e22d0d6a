// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): the result of startTrace (0 = started).
package com.baidu.trace;

public interface OnStartTraceListener {
	void onTraceCallback(int status, String message);
}
