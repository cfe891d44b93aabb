package com.ralvavan.stitch.presentation.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.utils.ServiceLocator;

/**
 * The view of one widget of a store front, as the store's list shows it.
 */
public abstract class AbsWidgetView<T extends StitchWidgetInterface> extends FrameLayout {

    /**
     * How the image server fits an image into the asked size.
     */
    public enum ScaleType {
        FILL("fill"), FIT("fit");

        /**
         * The name sent to the image server for this fit, e.g. "fill" for FILL.
         */
        private final String _scaleTypeName;

        ScaleType(String scaleTypeName) {
            _scaleTypeName = scaleTypeName;
        }

        public String getScaleTypeName() {
            return _scaleTypeName;
        }
    }

    /**
     * Null until updateModel is first called, and getType needs it set by then.
     */
    protected T _widget;

    public AbsWidgetView(Context context) {
        super(context);
    }

    /**
     * The model is set first, because the view's new height is read from it.
     */
    public void updateModel(T widget) {
        _widget = widget;
        updateWidgetViewSize();
    }

    /**
     * @return the code of the widget's type
     */
    public int getType() {
        return _widget.getType().getTypeCode();
    }

    /**
     * @return true when the widget scrolls sideways itself (rows of cells)
     */
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    /**
     * Called while the store's list scrolls, for the visible widgets (parallax).
     */
    public void animateItemInRecyclerView(int recyclerViewHeight, int currentScrollX, int currentScrollY) {
    }

    /**
     * Same, with the top of the view in the list given by the caller.
     */
    public void animateItemInRecyclerView(int recyclerViewHeight, int currentScrollX, int currentScrollY, float viewTop) {
    }

    /**
     * Takes the full width and the widget's height (when the widget has one).
     */
    protected void updateWidgetViewSize() {
        int height = getWidgetHeight();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // A view that has no parent yet has no layout params, so it gets full width here and its
        // height is set below.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A height of 0 or less means the view has no fixed height and wraps its content.
        layoutParams.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // This call is made even when the params were changed in place, so that the new height is
        // laid out.
        setLayoutParams(layoutParams);
    }

    /**
     * @return the height of the widget in pixels (a banner's), 0 when it takes the height of its
     * content
     */
    protected int getWidgetHeight() {
        // A widget that is not a banner, or a null one, gives 0.
        return _widget instanceof StitchWidgetBannerInterface ? ((StitchWidgetBannerInterface) _widget).getHeight() : 0;
    }

    /**
     * Gives the analytics label of the widget (its reference when no label service is registered).
     */
    protected void getLabel(StitchWidgetInterface widget, ILabelRetriever labelRetriever) {
        // The service is looked up on each call, so one registered later is still used.
        AnalyticsLabelServiceInterface labelService = ServiceLocator.getInstance().getService(AnalyticsLabelServiceInterface.class);
        if (labelService != null) {
            labelService.getWidgetLabel(widget, labelRetriever);
        } else {
            // With no label service, the retriever is answered at once on the caller's thread.
            labelRetriever.onLabelRetrieved(widget.getReference());
        }
    }
}
