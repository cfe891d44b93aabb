package com.ralvavan.storekit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.utils.observer.IObserver;

import java.util.List;

/**
 * Adapter of store lists holding items of several kinds: the item's view type picks the view
 * (made by the factory), and the view is given the item's data.
 */
public class StoreKitGenericAdapter extends RecyclerView.Adapter<StoreKitGenericAdapter.GenericViewHolder> {

    /**
     * Makes the holder of a view type.
     */
    public interface GenericAdapterFactory {
        /**
         * viewType is the item's getViewType(); the factory must make a holder for each type the
         * dataset holds.
         */
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Holds one view; a view that observes a model (IObserver) is given the item's data.
     */
    public static class GenericViewHolder<V extends View> extends RecyclerView.ViewHolder {

        public GenericViewHolder(V view) {
            super(view);
        }

        @SuppressWarnings("unchecked")
        public V getView() {
            // The cast is unchecked: V must match the type of the view given to the constructor.
            return (V) itemView;
        }

        @SuppressWarnings("unchecked")
        public void bind(Object data) {
            // A view that observes no model is left as it was made, and the data is dropped.
            if (itemView instanceof IObserver) {
                ((IObserver<Object>) itemView).updateModel(data);
            }
        }
    }

    private final List<StoreKitItem> _dataset;
    private final GenericAdapterFactory _factory;

    /**
     * @param dataset the list shown, kept (not copied): changes to it are shown on the next notify
     */
    public StoreKitGenericAdapter(List<StoreKitItem> dataset, GenericAdapterFactory factory) {
        _dataset = dataset;
        _factory = factory;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own view type is passed to the factory unchanged.
        return _dataset.get(position).getViewType();
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return _factory.onCreateGenericViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        holder.bind(_dataset.get(position).getData());
    }

    @Override
    public int getItemCount() {
        // Read from the shared list, so any change to it must be followed by a notify.
        return _dataset.size();
    }
}
