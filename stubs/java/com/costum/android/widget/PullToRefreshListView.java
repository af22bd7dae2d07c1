/*
 * Stand-in for the pull-to-refresh ListView library, which no registry serves here: a ListView
 * that calls its OnRefreshListener when it is pulled down while showing its first row at the top.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The library adds a refresh header as the list's first row; this stub adds none, so position 0
 * and getChildAt(0) are the first data row.
 */
public class PullToRefreshListView extends ListView {
    private static final float PULL_DISTANCE_DP = 60;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY = -1;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean atTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pulled = (event.getY() - downY) / getResources().getDisplayMetrics().density;
                if (downY >= 0 && pulled >= PULL_DISTANCE_DP && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
