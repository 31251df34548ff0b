package com.ralrodor.android.common;

import android.content.Context;
import android.widget.ScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A ScrollView whose timer reports each place where the scroll position has settled, once, to its
 * listener. The first place is reported too, as soon as the content has been laid out.
 */
public class ObservableScrollView extends ScrollView {
	
	private static final long CHECK_INTERVAL = 100;
	
	private ObservableScrollListener scrollListener = null;
	private Timer timer = null;
	private int lastX = -1;
	private int lastY = -1;
	private int reportedX = -1;
	private int reportedY = -1;
	
	public ObservableScrollView(Context context) {
		super(context);
		resumeTimerTask();
	}
	
	public void setScrollListener(ObservableScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	public synchronized void stopTimerTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public synchronized void resumeTimerTask() {
		stopTimerTask();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkScroll();
			}
		}, CHECK_INTERVAL, CHECK_INTERVAL);
	}
	
	private void checkScroll() {
		int x = getScrollX();
		int y = getScrollY();
		boolean settled = (x == lastX && y == lastY);
		lastX = x;
		lastY = y;
		boolean laidOut = getChildCount() > 0 && getChildAt(0).getHeight() > 0;
		ObservableScrollListener listener = scrollListener;
		if (settled && laidOut && listener != null && (x != reportedX || y != reportedY)) {
			int oldX = reportedX;
			int oldY = reportedY;
			reportedX = x;
			reportedY = y;
			listener.onScrollFinished(x, y, oldX, oldY);
		}
	}

}
