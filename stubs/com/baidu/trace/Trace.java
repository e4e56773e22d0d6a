// Stands in for the Baidu Yingyan trace SDK's Trace (not served by any registry): what is traced.
package com.baidu.trace;

import android.content.Context;

public class Trace {
	public final long serviceId;
	public final String entityName;
	public final int traceType;

	public Trace(Context context, long serviceId, String entityName, int traceType) {
		this.serviceId = serviceId;
		this.entityName = entityName;
		this.traceType = traceType;
	}
}
