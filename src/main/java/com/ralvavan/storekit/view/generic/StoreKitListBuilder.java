package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a vertical store list (its layout, adapter and layout manager, given by a
 * BaseVerticalListBuilder) and keeps what it shows: the items, or the no-content view when there
 * are none.
 */
public class StoreKitListBuilder<T> {

    /**
     * The parts of a list. The layout must hold a RecyclerView of id sk_recyclerview, and may hold
     * a no-content view of id no_content_view.
     */
    public static abstract class BaseVerticalListBuilder<T> {

        protected final ViewGroup _parent;

        public BaseVerticalListBuilder(ViewGroup parent) {
            _parent = parent;
        }

        /**
         * @return the view holding the list's layout
         */
        public abstract View inflateLayout();

        /**
         * @param dataset the list shown, kept by the adapter
         */
        public abstract RecyclerView.Adapter buildAdapter(List<T> dataset);

        public abstract RecyclerView.LayoutManager buildLayoutManager();
    }

    /**
     * The adapter is given this list itself, so it must only be cleared and refilled, never
     * replaced, for the adapter to see changes.
     */
    private final List<T> _dataset = new ArrayList<>();
    /**
     * The items being put in place by updateItems.
     */
    private final List<T> _tmpDataset = new ArrayList<>();
    private RecyclerView _recyclerView;
    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager _layoutManager;
    private BaseListNoContentItemView _noContentView;

    private StoreKitListBuilder() {
    }

    /**
     * The layout must hold sk_recyclerview, or setLayoutManager below throws a
     * NullPointerException; no_content_view may be absent.
     */
    public static <T> StoreKitListBuilder<T> buildUI(BaseVerticalListBuilder<T> listBuilder) {
        StoreKitListBuilder<T> builder = new StoreKitListBuilder<>();
        View root = listBuilder.inflateLayout();
        builder._recyclerView = (RecyclerView) root.findViewById(R.id.sk_recyclerview);
        builder._noContentView = (BaseListNoContentItemView) root.findViewById(R.id.no_content_view);
        builder._layoutManager = listBuilder.buildLayoutManager();
        builder._adapter = listBuilder.buildAdapter(builder._dataset);
        builder._recyclerView.setLayoutManager(builder._layoutManager);
        builder._recyclerView.setAdapter(builder._adapter);
        // The list starts with the no-content view hidden; only updateNoContentView shows it.
        builder.resetNoContent();
        return builder;
    }

    public List<T> getDataset() {
        return _dataset;
    }

    public List<T> getTmpDataset() {
        return _tmpDataset;
    }

    public RecyclerView.Adapter getAdapter() {
        return _adapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return _layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return _recyclerView;
    }

    public boolean isEmpty() {
        return _dataset.isEmpty();
    }

    /**
     * Shows the items in place of the ones shown.
     */
    public void updateItems(List<T> items) {
        // The items are copied first, so passing getDataset() itself still works: clearing
        // _dataset first would empty the source, and [a, b] would become [].
        _tmpDataset.clear();
        _tmpDataset.addAll(items);
        _dataset.clear();
        _dataset.addAll(_tmpDataset);
        _tmpDataset.clear();
        _adapter.notifyDataSetChanged();
        // An empty update leaves the no-content view as it was; the caller shows it with
        // updateNoContentView.
        if (!_dataset.isEmpty()) {
            resetNoContent();
        }
    }

    /**
     * Hides the no-content view.
     */
    public void resetNoContent() {
        if (_noContentView != null) {
            _noContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-content view, with the error if any, when the list is empty.
     */
    public void updateNoContentView(ConnectionError error) {
        // Nothing is shown while the list has items, or when the layout has no such view.
        if (_noContentView == null || !_dataset.isEmpty()) {
            return;
        }
        // A null error is shown as NO_ERROR.
        _noContentView.updateModel(new NoContentDto(error != null ? error : ConnectionError.NO_ERROR));
        _noContentView.setVisibility(View.VISIBLE);
    }
}
