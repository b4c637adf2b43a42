/*
 * Turns the list's scroll callbacks into one ScrollState holding whether the first row is fully in
 * view and whether a scroll is under way. Each AbsListView callback updates its own flag, then
 * calls the abstract onScroll with the latest value of the other flag, so subclasses see a
 * combined state after every event.
 */
package com.eltetec.offerwall.ui.adapter;

import android.widget.AbsListView;

/**
 * Reports whether the list is at its top and whether it is still scrolling.
 */
public abstract class ScrollListener implements AbsListView.OnScrollListener {

    private boolean atTop = true;
    private boolean scrolling;

    public abstract void onScroll(ScrollState scrollState);

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrolling = state != SCROLL_STATE_IDLE;
        onScroll(new ScrollState(atTop, scrolling));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list with no child views counts as being at the top.
        atTop = firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
        onScroll(new ScrollState(atTop, scrolling));
    }

    public static class ScrollState {
        private final boolean atTop;
        private final boolean scrolling;

        public ScrollState(boolean atTop, boolean scrolling) {
            this.atTop = atTop;
            this.scrolling = scrolling;
        }

        public boolean isAtTop() {
            return atTop;
        }

        public boolean isScrolling() {
            return scrolling;
        }
    }
}
