// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): geofence replies (none are asked for).
package com.baidu.trace;

public abstract class OnGeoFenceListener {
}
