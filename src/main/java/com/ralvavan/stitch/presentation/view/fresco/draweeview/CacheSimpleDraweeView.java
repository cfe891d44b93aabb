package com.ralvavan.stitch.presentation.view.fresco.draweeview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * A drawee that shows an image already loaded in another size (cached URL) while the image of the
 * asked size (requested URL) loads.
 */
public class CacheSimpleDraweeView extends SimpleDraweeView {

    private ControllerListener<ImageInfo> _controllerListener;

    public CacheSimpleDraweeView(Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told of the images set by the next setImageUrl calls.
     */
    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        _controllerListener = controllerListener;
    }

    public void setImageUrl(String cachedUrl, String requestedUrl) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setControllerListener(_controllerListener)
                .setImageRequest(ImageRequest.fromUri(requestedUrl));
        if (!TextUtils.isEmpty(cachedUrl) && !cachedUrl.equals(requestedUrl)) {
            builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(cachedUrl)));
        }
        setController(builder.build());
    }
}
