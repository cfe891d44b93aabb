/*
 * Feeds a RecyclerView from its own copy of a store front's widgets. For each position the widget
 * factory names a view type, and it builds a view of that type when none can be reused. The view
 * is then bound by handing it the widget at that position. This adapter's action processor is
 * passed to every view the factory makes.
 */
package com.ralvavan.stitch.presentation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets of a store front, one under the other, each in the view the widget factory makes.
 */
public class StitchAdapter extends RecyclerView.Adapter<StitchAdapter.WidgetViewHolder> {

    private final WidgetFactoryInterface _widgetFactory;

    private final StitchDefaultActionProcessor _actionProcessor;

    private final List<StitchWidgetInterface> _widgets = new ArrayList<>();

    public StitchAdapter(WidgetFactoryInterface widgetFactory, StitchDefaultActionProcessor actionProcessor) {
        _widgetFactory = widgetFactory;
        _actionProcessor = actionProcessor;
    }

    public void setWidgets(List<StitchWidgetInterface> widgets) {
        _widgets.clear();
        // Copies the references, so a later change to the caller's list shows only after another
        // call; a null list throws here.
        _widgets.addAll(widgets);
        // Every row is bound again, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return _widgetFactory.getViewType(_widgets.get(position));
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetViewHolder(_widgetFactory.createWidgetView(parent.getContext(), viewType, _actionProcessor));
    }

    /**
     * Each item view is an AbsWidgetView built by the factory for this position's view type, so
     * the cast holds and the view gets its widget as model.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        ((AbsWidgetView<StitchWidgetInterface>) holder.itemView).updateModel(_widgets.get(position));
    }

    @Override
    public int getItemCount() {
        return _widgets.size();
    }

    static class WidgetViewHolder extends RecyclerView.ViewHolder {

        WidgetViewHolder(AbsWidgetView view) {
            super(view);
        }
    }
}
