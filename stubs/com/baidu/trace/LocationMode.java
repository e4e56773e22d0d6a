// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): how positions are gathered.
package com.baidu.trace;

public enum LocationMode {
	High_Accuracy
}
