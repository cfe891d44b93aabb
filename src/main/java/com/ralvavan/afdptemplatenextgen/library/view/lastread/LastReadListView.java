/*
 * Shows the last read issues for a list of issue ids it observes. updateModel skips a list equal
 * to the shown one, creates a LastReadController on first use, and asks it for the issues of the
 * ids. When the answer has a list, showItems rebuilds one text row per item inside the container
 * found after inflation. A tap on a row finds the hosting Activity by unwrapping the context and
 * asks the same controller to open that issue.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.LastReadController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.observer.IObserver;

import java.util.List;

/**
 * The library's header of the last read issues, given their ids (the reading history); a tap on
 * an issue opens it for reading.
 */
public class LastReadListView extends LinearLayout implements IObserver<List<String>> {

    private ViewGroup _itemsView;
    private LastReadControllerInterface _controller;
    /**
     * The ids shown, so a second binding of the same history asks nothing again.
     */
    private List<String> _ids;

    public LastReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _itemsView = (ViewGroup) findViewById(R.id.last_read_items);
    }

    @Override
    public void updateModel(List<String> ids) {
        // List equality compares the ids element by element in order, so the same history in a new
        // list object is skipped; ids must not be null, since equals is called on it.
        if (ids.equals(_ids)) {
            return;
        }
        // Stored before the answer comes, so the same list arriving again while the request is
        // pending is also skipped.
        _ids = ids;
        if (_controller == null) {
            _controller = new LastReadController(getContext());
        }
        _controller.getIssuesByIds(ids, new LastReadControllerInterface.LastReadListener() {
            @Override
            public void onLastReadListGot(List<LastReadItemDto> lastReadItems, ConnectionError connectionError) {
                // A null list leaves the rows already shown; the error is not used here.
                if (lastReadItems != null) {
                    showItems(lastReadItems);
                }
            }
        });
    }

    private void showItems(List<LastReadItemDto> lastReadItems) {
        // Cleared first so each answer replaces the rows instead of adding to them.
        _itemsView.removeAllViews();
        for (LastReadItemDto item : lastReadItems) {
            final IssueKiosk issue = item.getIssueKiosk();
            TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.last_read_item_view, _itemsView, false);
            itemView.setText(issue.getTitleName() != null ? getResources().getString(R.string.library_last_read_item, issue.getTitleName(), issue.getName()) : issue.getName());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        _controller.read(activity, issue.getId(), null);
                    }
                }
            });
            _itemsView.addView(itemView);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
