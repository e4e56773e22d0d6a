// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): one entity's trace in a service.
// traceType 0 uploads no positions; 1 and 2 upload every position the device gives.
package com.baidu.trace;

import android.content.Context;

public class Trace {
	final long serviceId;
	final String entityName;
	final int traceType;

	public Trace(Context context, long serviceId, String entityName, int traceType) {
		this.serviceId = serviceId;
		this.entityName = entityName;
		this.traceType = traceType;
	}
}
