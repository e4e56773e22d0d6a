// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): stopTrace results (nothing stops a trace here).
package com.baidu.trace;

public interface OnStopTraceListener {
}
