/*
 * Called by MMPullDownView.startTopScroll right after it shows the progress bar.
 */
package com.alroria.refresh;

/** 在顶部下拉松手后加载更多数据 */
public interface OnRefreshAdapterDataListener {
	void refreshData();
}
