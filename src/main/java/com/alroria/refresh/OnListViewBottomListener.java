/*
 * Asked by MMPullDownView during an upward drag while bottom capture is on.
 */
package com.alroria.refresh;

/** 列表是否已滚到底部 */
public interface OnListViewBottomListener {
	boolean getIsListViewToBottom();
}
