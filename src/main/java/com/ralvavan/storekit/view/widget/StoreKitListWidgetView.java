/*
 * Shows a store widget as a label over either a sideways row or a three-column grid of cells, one
 * cell per reference of the widget. When a new widget object arrives, updateModel clears the kept
 * items and asks the issue, title or category manager for each reference. Each answer goes through
 * an ItemCallback, which turns the model into a cell DTO, stores it in _items under its reference
 * and has CellAdapter rebuild. The adapter orders cells by the widget's references and skips ones
 * that have not arrived, so cells keep a stable order whatever order the answers come in. Answers
 * for a widget no longer shown are dropped by an identity check against _widget.
 */
package com.ralvavan.storekit.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list widget (a row that scrolls sideways, cells at the widget's height) or grid widget of a
 * store front: its label over the cells of the issues, titles or categories it refers to, each
 * asked for to the kit's managers (kept copy first, then the server's).
 */
public class StoreKitListWidgetView extends AbsWidgetView<StitchWidgetListInterface> {

    /** Columns of a grid. */
    private static final int GRID_SPAN_COUNT = 3;

    /** Kept answer first, then the server's. */
    private static final int CACHE_THEN_NETWORK = 3;

    /**
     * Ratio passed to every title cell's DTO.
     */
    private static final float TITLE_RATIO = 0.75F;

    /**
     * Ratio passed to every category cell's DTO.
     */
    private static final float CATEGORY_RATIO = 1F;

    /**
     * Fixed at construction; it picks the layout manager, the cell sizes, whether the row height
     * applies and whether the widget scrolls sideways.
     */
    private final boolean _grid;

    private final TextView _labelView;

    private final RecyclerView _cellsView;

    /**
     * Created at declaration, so it exists before the constructor attaches it and before any
     * callback calls update.
     */
    private final CellAdapter _adapter = new CellAdapter();

    /** The cells' items by reference, as they arrive. */
    private final Map<String, StoreKitCellViewDTO> _items = new HashMap<>();

    public StoreKitListWidgetView(Context context, boolean grid) {
        super(context);
        _grid = grid;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        _labelView = new TextView(context);
        content.addView(_labelView);
        _cellsView = new RecyclerView(context);
        // A grid lays cells out in GRID_SPAN_COUNT (3) columns; a row is a horizontal linear list.
        _cellsView.setLayoutManager(grid ? new GridLayoutManager(context, GRID_SPAN_COUNT)
                : new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The cells do not take part in nested scrolling with an enclosing scrolling parent.
        _cellsView.setNestedScrollingEnabled(false);
        _cellsView.setAdapter(_adapter);
        content.addView(_cellsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void updateModel(StitchWidgetListInterface widget) {
        // Must be taken before super.updateModel, which replaces _widget; afterwards the
        // comparison would always be true.
        boolean sameWidget = widget == _widget;
        super.updateModel(widget);
        _labelView.setText(widget.getLabel());
        // A null or empty label hides the label view rather than leaving a blank line.
        _labelView.setVisibility(TextUtils.isEmpty(widget.getLabel()) ? GONE : VISIBLE);
        // a row's cells take the widget's height
        _cellsView.getLayoutParams().height = !_grid && widget.getHeight() > 0 ? widget.getHeight() : LayoutParams.WRAP_CONTENT;
        // The same widget object only refreshes label and height; its items are not asked for
        // again.
        if (!sameWidget) {
            // Clearing and updating first makes the old widget's cells vanish at once, and the
            // adapter now reads the new widget's references.
            _items.clear();
            _adapter.update();
            // Each answer calls update, so cells appear one by one. With CACHE_THEN_NETWORK a
            // reference may be answered twice; the later DTO replaces the earlier one under the
            // same key.
            for (String reference : widget.getReferences()) {
                requestItem(widget, reference);
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy; its content changes on every update.
     */
    public List<StoreKitCellViewDTO> getItems() {
        return _adapter._dtos;
    }

    private void requestItem(final StitchWidgetListInterface widget, final String reference) {
        KioskKitManagerFactoryInterface managers = StoreKit.getInstance().getKioskKitManagerFactory();
        // Widget types other than these three request nothing, so their references never get
        // cells.
        if (widget.getType() == StitchWidgetType.ISSUE) {
            final StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext());
            managers.getIssueManager().retrieveIssueKiosk(reference, CACHE_THEN_NETWORK, new ItemCallback<IssueKiosk>(widget, reference) {
                @Override
                StoreKitCellViewDTO toItem(@NonNull IssueKiosk issueKiosk) {
                    return builder.buildIssueDTO(issueKiosk);
                }
            });
        } else if (widget.getType() == StitchWidgetType.TITLE) {
            managers.getTitleManager().retrieveTitleByBundleID(reference, CACHE_THEN_NETWORK, new ItemCallback<Title>(widget, reference) {
                @Override
                StoreKitCellViewDTO toItem(@NonNull Title title) {
                    return new TitleCellViewDTO(title.getId(), title.getName(), title.getCreationDate(), title.getCoverIdList(), TITLE_RATIO);
                }
            });
        } else if (widget.getType() == StitchWidgetType.CATEGORY) {
            managers.getCategoryManager().retrieveCategory(reference, CACHE_THEN_NETWORK, new ItemCallback<Category>(widget, reference) {
                @Override
                StoreKitCellViewDTO toItem(@NonNull Category category) {
                    return new CategoryCellViewDTO(category.getId(), category.getName(), category.getImageIdList(), CATEGORY_RATIO);
                }
            });
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return !_grid;
    }

    /**
     * Puts an item that arrives in its place, when the view still shows the widget that asked.
     */
    private abstract class ItemCallback<T> implements Callback<T> {

        /**
         * The widget that was shown when the request was made, compared by identity when the
         * answer comes back.
         */
        private final StitchWidgetListInterface _askingWidget;
        private final String _reference;

        ItemCallback(StitchWidgetListInterface askingWidget, String reference) {
            _askingWidget = askingWidget;
            _reference = reference;
        }

        abstract StoreKitCellViewDTO toItem(@NonNull T model);

        @Override
        public void callback(T model, int flags, @NonNull ConnectionError error) {
            // A null model is ignored and the error is not shown. Example: widget A asks for "x",
            // then updateModel(B) runs; A's answer arrives with _widget == B, so it is dropped.
            if (model != null && _widget == _askingWidget) {
                _items.put(_reference, toItem(model));
                _adapter.update();
            }
        }
    }

    /**
     * The cells of the items, in the order of the widget's references.
     */
    private class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<StoreKitCellViewDTO> _dtos = new ArrayList<>();

        /**
         * Rebuilt from scratch each time. With references [a, b, c] and only c and a arrived, the
         * list becomes [a, c].
         */
        void update() {
            _dtos.clear();
            // Before any widget is set, the list stays empty.
            if (_widget != null) {
                for (String reference : _widget.getReferences()) {
                    if (_items.containsKey(reference)) {
                        _dtos.add(_items.get(reference));
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Every cell of one widget shares the widget's type code. This is only called while
            // there are items, so _widget is set by then.
            return _widget.getType().getTypeCode();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Title and category codes pick their own layouts; any other code falls back to the
            // issue layout.
            int layout = viewType == StitchWidgetType.TITLE.getTypeCode() ? R.layout.sk_cellview_title
                    : viewType == StitchWidgetType.CATEGORY.getTypeCode() ? R.layout.sk_cellview_category : R.layout.sk_cellview_issue;
            View cell = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // Grid cells fill their column's width and wrap their height; row cells wrap their
            // width and fill the row height set in updateModel.
            cell.setLayoutParams(new RecyclerView.LayoutParams(_grid ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    _grid ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
            // Written as an empty anonymous subclass because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((StoreKitCellView<StoreKitCellViewDTO>) holder.itemView).updateModel(_dtos.get(position));
        }

        @Override
        public int getItemCount() {
            return _dtos.size();
        }
    }
}
