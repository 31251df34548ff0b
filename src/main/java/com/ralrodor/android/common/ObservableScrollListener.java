/*
 * Called by ObservableScrollView with the settled scroll offsets and the previously reported ones,
 * which are -1 before the first report.
 */
package com.ralrodor.android.common;

public interface ObservableScrollListener {
	
	void onScrollFinished(int l, int t, int oldl, int oldt);

}
