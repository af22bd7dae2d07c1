/*
 * Stand-in for the library's PullAndLoadListView: the pull-to-refresh list, plus the end of a
 * "load more" step, which the app only ever completes.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PullAndLoadListView extends PullToRefreshListView {
    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, unlike the library, which ends its loading-more state.
     */
    public void onLoadMoreComplete() {
    }
}
