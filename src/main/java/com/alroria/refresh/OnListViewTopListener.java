/*
 * Asked by MMPullDownView during a downward drag before it starts a pull.
 */
package com.alroria.refresh;

/** 列表是否已滚到顶部 */
public interface OnListViewTopListener {
	boolean getIsListViewToTop();
}
