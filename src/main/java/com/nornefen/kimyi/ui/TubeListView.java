/*
 * A ListView that watches scrolling and asks for more data at the end of the list. When the last
 * visible row reaches the end of the current items, it sends an empty message with what 0 to
 * loadHandler. The request is gated by canLoadMore, and lastItemIndex remembers the end position
 * already reported, so each list length is signalled only once.
 */
package com.nornefen.kimyi.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class TubeListView extends ListView {
    private static String TAG = "TubeListView";
    boolean canLoadMore = false;
    PlaceholderLayout footer = null;
    private int threshold = 0;
    int lastItemIndex = 0;
    Handler loadHandler = null;
    Context context = null;

    public TubeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TubeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        setOnScrollListener(scrollListener);
    }

    // Asks the load handler for more items once the end of the list is reached.
    OnScrollListener scrollListener = new OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int first, int visibleCount, int totalItemCount) {
            if (!canLoadMore) return;
            int last = first + visibleCount;
            view.getCount();
            if (getCount() <= 0) return;
            // Example: first 10 and visibleCount 5 give last 15; with 15 items this passes, and if
            // lastItemIndex is already 15 the request was sent before for this length.
            if (last < totalItemCount) return;
            if (last == lastItemIndex) return;
            // Recorded before sending, so the same end is not signalled again even if the send
            // throws.
            lastItemIndex = last;
            if (loadHandler != null) {
                try {
                    // Any exception from sending is swallowed, and scrolling carries on.
                    loadHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                }
            }
        }
    };
}
