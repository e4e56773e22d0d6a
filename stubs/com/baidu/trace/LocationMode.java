// Stands in for the Baidu Yingyan trace SDK's LocationMode (not served by any registry).
package com.baidu.trace;

public enum LocationMode {
	High_Accuracy, Battery_Saving, Device_Sensors
}
