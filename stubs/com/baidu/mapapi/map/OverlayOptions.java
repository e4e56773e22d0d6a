// Stand-in for the Baidu map SDK (a vendor jar no registry serves): what can be drawn on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
