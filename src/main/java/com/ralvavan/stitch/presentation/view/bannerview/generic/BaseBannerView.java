/*
 * Shows a banner widget made of a main image, an optional fixed overlay image and an optional
 * centred HTML text, and runs the widget's action when clicked. updateModel stores the model, sets
 * the overlay text and flags a refresh. The images themselves are requested from onMeasure once a
 * positive width is known, because that width becomes the requested image width. With parallax the
 * main image is requested taller than the widget, and scroll callbacks move its focus point using
 * _realImageHeight, which the load listener replaces with the decoded image height. A click sends
 * a tracking event and then hands the widget to the action processor.
 */
package com.ralvavan.stitch.presentation.view.bannerview.generic;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.stitch.domain.model.service.Kyashu;
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.fresco.FrescoParallax;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

public class BaseBannerView<T extends StitchWidgetBannerInterface> extends AbsWidgetView<T> implements View.OnClickListener {

    /**
     * Set by updateModel and cleared in onMeasure just before displayBannerImages, so images are
     * requested once per model rather than on every measure pass.
     */
    protected boolean _needToUpdate = true;
    protected CacheSimpleDraweeView _parallaxedImageDraweeView;
    protected CacheSimpleDraweeView _simpleDraweeViewFixedImage;
    protected TextView _textViewFixedText;

    private ImageServiceInterface _imageService;

    protected StitchDefaultActionProcessor _actionProcessor;

    /**
     * Width taken from the last measure spec and used as the requested image width; it stays zero
     * until the first measure.
     */
    protected int _widgetWidth;

    /**
     * Height fed to the parallax focus calculation: the widget height after updateModel, then the
     * decoded image height once the main image has loaded.
     */
    @VisibleForTesting
    float _realImageHeight;

    /**
     * Factor for the taller parallax image; for example, a 250 px widget requests a 400 px image.
     */
    protected static final float HEIGHT_COEFF_FOR_PARALLAX = 1.6f;

    public BaseBannerView(Context context) {
        // With a null processor, onClick does nothing, because it requires a non-null processor.
        this(context, null);
    }

    public BaseBannerView(Context context, StitchDefaultActionProcessor actionProcessor) {
        super(context);
        _actionProcessor = actionProcessor;
        // Children are built during construction, so the view fields are non-null before
        // updateModel can use them.
        buildBannerViewUi();
    }

    /**
     * The service is looked up on first use and cached in the field.
     */
    public ImageServiceInterface getImageService() {
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    @Override
    public void updateModel(T widget) {
        super.updateModel(widget);
        _needToUpdate = true;
        // Until the main image loads, parallax uses the widget height as the image height.
        _realImageHeight = _widget.getHeight();

        String intertitleHtml = _widget.getParallaxElementHtml();
        // The text is shown only for a parallax widget with non-empty HTML; otherwise it is
        // hidden, so a reused view drops the previous model's text.
        if (_widget.hasParallax() && !TextUtils.isEmpty(intertitleHtml)) {
            //In case of html intertitle
            _textViewFixedText.setVisibility(View.VISIBLE);
            _textViewFixedText.setText(Html.fromHtml(intertitleHtml));
        }
        else {
            //In case of simple banner
            _textViewFixedText.setVisibility(View.GONE);
        }
    }

    /**
     * To be overridden by banner views
     * @return scale type
     */
    public ScaleType getScaleType() {
        // Default FILL; displayBannerImages converts this by name into the URL provider's scale
        // type.
        return ScaleType.FILL;
    }


    @Override
    public int getType() {
        return _widget.getType().getTypeCode();
    }

    private void buildBannerViewUi() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly to it.
        inflater.inflate(R.layout.stitch_base_category_banner_layout, this);

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(rootParams);

        _parallaxedImageDraweeView = (CacheSimpleDraweeView) findViewById(R.id.base_category_banner);
        // The placeholder is optional: if no factory is registered, the main image gets none.
        BannerPlaceHolderViewFactoryInterface placeHolderViewFactory = ServiceLocator.getInstance().getService(BannerPlaceHolderViewFactoryInterface.class);
        if (placeHolderViewFactory != null) {
            _parallaxedImageDraweeView
                    .getHierarchy()
                    .setPlaceholderImage(new ScaleTypeDrawable(
                            placeHolderViewFactory.create(getContext()),
                            ScalingUtils.ScaleType.FIT_CENTER));
        }
        _parallaxedImageDraweeView.setVisibility(View.VISIBLE);

        // The overlay image is added after the inflated children, so by default it draws above the
        // main image; it stays invisible until parallax ids exist.
        _simpleDraweeViewFixedImage = new CacheSimpleDraweeView(getContext());
        _simpleDraweeViewFixedImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        _simpleDraweeViewFixedImage.setVisibility(View.INVISIBLE);

        addView(_simpleDraweeViewFixedImage);

        // The text fills the view and is centred, and it stays hidden until updateModel decides
        // otherwise.
        _textViewFixedText = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _textViewFixedText.setLayoutParams(layoutParams);
        _textViewFixedText.setGravity(Gravity.CENTER);
        _textViewFixedText.setVisibility(View.GONE);

        addView(_textViewFixedText);


        // The whole banner is the click target.
        setOnClickListener(this);
    }

    protected void displayBannerImages() {
        // With no model there is nothing to request.
        if(_widget == null){
            return;
        }

        // Starts at FILL and is replaced by the parsed name of getScaleType() whenever that
        // returns non-null.
        Kyashu.ScaleType scaleType = Kyashu.ScaleType.FILL;

        if(getScaleType() != null){
            scaleType = Kyashu.ScaleType.parse(getScaleType().getScaleTypeName());
        }

        //Obtain the different url
        if (_widget.hasParallax() && _widget.getParallaxElementIdList() != null && !_widget.getParallaxElementIdList().isEmpty()) {

            _simpleDraweeViewFixedImage.setVisibility(View.VISIBLE);

            CoverUrl parallaxUrl = getImageService()
                    .getUrlProvider()
                    .setSize(new Point(_widgetWidth, _widget.getHeight()))
                    .setIds(_widget.getParallaxElementIdList())
                    .setScaleType(scaleType)
                    .setFormat(Kyashu.Format.PNG)
                    .getCoverUrl();

            _simpleDraweeViewFixedImage.setImageUrl(parallaxUrl.getCachedUrl(), parallaxUrl.getRequestedUrl());
        }
        else {
            _simpleDraweeViewFixedImage.setVisibility(View.INVISIBLE);
            // Without an overlay, the main image focus is reset to the centre.
            _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.5f));
        }

        _parallaxedImageDraweeView.setVisibility(View.VISIBLE);

        //Resize image for Drawee
        if (_widget.getImageIdList() != null && !_widget.getImageIdList().isEmpty()) {

            final int imageHeight;

            if (_widget.hasParallax()) {
                // With parallax, for example, a 300 px height gives round(480.0) = 480 px.
                imageHeight = Math.round(_widget.getHeight() * HEIGHT_COEFF_FOR_PARALLAX);
            }
            else {
                imageHeight = _widget.getHeight();
            }

            CoverUrl mainImageUrl = getImageService()
                    .getUrlProvider()
                    .setSize(new Point(_widgetWidth, imageHeight))
                    .setIds(_widget.getImageIdList())
                    .setColor(_widget.hasBackgroundColor() ? _widget.getBackgroundColor() : "#FFFFFF")
                    .setScaleType(scaleType)
                    .getCoverUrl();

            // The view is re-added only if it has been detached from any parent, which avoids
            // adding a view that already has one.
            if (_parallaxedImageDraweeView.getParent() == null){
                addView(_parallaxedImageDraweeView);
            }

            // A new listener replaces the old one on every call, so only the latest request's
            // result is acted on.
            _parallaxedImageDraweeView.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    if (imageInfo != null) {
                        // The decoded height replaces the estimate, so the parallax follows the
                        // real image.
                        _realImageHeight = imageInfo.getHeight();

                        if (_widget.hasParallax() && imageHeight != 0) {
                            // The aspect ratio is set to width over requested height, for example
                            // 1080 / 480 = 2.25, so the drawee height matches the taller image.
                            // The zero check keeps the divisor non-zero, and the focus point is
                            // then recomputed once with the parent's height.
                            _parallaxedImageDraweeView.setAspectRatio((float) _widgetWidth / (imageHeight * 1.f));
                            if (getParent() != null) {
                                animateItemInRecyclerView(((View) getParent()).getHeight(), 0, 0);
                            }
                        }
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }
            });

            _parallaxedImageDraweeView.setImageUrl(mainImageUrl.getCachedUrl(), mainImageUrl.getRequestedUrl());
        }
        else {
            _parallaxedImageDraweeView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the size part of the spec is used as the width.
        _widgetWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The size is checked, not the raw spec, whose mode bits make an at-most spec negative.
        if (_needToUpdate && _widget != null && _widgetWidth > 0) {
            // The flag is cleared before loading, so a re-measure caused by the load does not
            // request the images again.
            _needToUpdate = false;

            displayBannerImages();
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int currentScrollX, int currentScrollY) {
        if (_widget != null && _widget.hasParallax() && getParent() != null) {
            // The focus point comes from this view's height and top, the list height and the image
            // height; the scroll offsets are not used.
            _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(FrescoParallax.calculateNewFocusPoint(this.getHeight(), recyclerViewHeight, this.getTop(), _realImageHeight));
        }
    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int currentScrollX, int currentScrollY, float viewTop) {
        // Unlike the three-argument overload, this one uses the given viewTop instead of getTop().
        super.animateItemInRecyclerView(recyclerViewHeight, currentScrollX, currentScrollY, viewTop);
        if (_widget != null && _widget.hasParallax() && getParent() != null) {
            _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(FrescoParallax.calculateNewFocusPoint(this.getHeight(), recyclerViewHeight, viewTop, _realImageHeight));
        }
    }

    @Override
    public void onClick(View v) {
        // Both the processor and the model must be present; tracking is started before the action
        // runs.
        if (_actionProcessor != null && _widget != null) {
            trackOnClickEvent(_widget);
            _actionProcessor.execute(getContext(), _widget);
        }
    }

    public void trackOnClickEvent(final StitchWidgetInterface widget) {
        // The event is sent from the label callback, and only when both the tracking service and
        // the event object are registered.
        if (widget != null && widget.getStitch() != null) {
            getLabel(widget, new ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {

                    final ITracking tracking = ServiceLocator.getInstance().getService(ITracking.class);
                    if (tracking != null) {
                        final StitchWidgetEvent widgetEvent = ServiceLocator.getInstance().getService(StitchWidgetEvent.class);
                        if (widgetEvent != null) {
                            widgetEvent.setReference(label)
                                    .setElementRef(widget)
                                    .setStitchRef(widget.getStitch())
                                    .setType(0);
                            tracking.onTrackEvent(widgetEvent);
                        }
                    }

                }
            });

        }
    }

}
