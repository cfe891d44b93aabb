package com.ralvavan.storekit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Asks for more items when the end of a list comes into view: on scroll, and on touch (a list
 * shorter than the screen can't scroll). It asks once per list length, so the items asked for
 * must arrive before it asks again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener implements View.OnTouchListener {

    /**
     * How close to the last item (in items) the list must come.
     */
    private static final int VISIBLE_THRESHOLD = 4;

    private final LinearLayoutManager _layoutManager;

    /**
     * The list length at the last request; -1 before any.
     */
    private int _requestedAtCount = -1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        _layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        checkEnd();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            checkEnd();
        }
        // Returns false so the list still gets the touch and can scroll.
        return false;
    }

    private void checkEnd() {
        int count = _layoutManager.getItemCount();
        if (count < _requestedAtCount) {
            // the list was replaced: start over
            _requestedAtCount = -1;
        }
        // E.g. with 20 items it asks once item 15 or later is visible (20 - 1 - 4), and not again
        // until the count grows.
        if (count > _requestedAtCount && _layoutManager.findLastVisibleItemPosition() >= count - 1 - VISIBLE_THRESHOLD) {
            _requestedAtCount = count;
            onLoadMore();
        }
    }
}
