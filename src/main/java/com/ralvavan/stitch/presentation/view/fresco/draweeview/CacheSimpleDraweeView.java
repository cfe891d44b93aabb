package com.ralvavan.stitch.presentation.view.fresco.draweeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Drawee that shows an image already loaded at another size (cached url) while the image at the
 * size asked for (requested url) loads.
 */
public class CacheSimpleDraweeView extends SimpleDraweeView {

    /**
     * Passed to the controllers built after it is set; an image already set keeps its old
     * listener.
     */
    private ControllerListener<ImageInfo> _controllerListener;

    private String _requestedUrl;

    public CacheSimpleDraweeView(Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when the images of the next urls set are loaded.
     */
    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        _controllerListener = controllerListener;
    }

    /**
     * @param cachedUrl    url of the image at a size already loaded, shown first; may be null
     * @param requestedUrl url of the image at this view's size; may be null
     */
    public void setImageUrl(String cachedUrl, String requestedUrl) {
        // With no requested url, the cached url is the one asked for, with no low-res step.
        String url = requestedUrl != null ? requestedUrl : cachedUrl;
        // Holds the url actually asked for, which is the cached one when no requested url was
        // given.
        _requestedUrl = url;
        if (url == null) {
            setController(null);
            return;
        }
        // The old controller is handed to the builder so Fresco can reuse it instead of making a
        // new one.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setControllerListener(_controllerListener)
                .setImageRequest(ImageRequest.fromUri(Uri.parse(url)));
        // The low-res request is only added when the cached url differs, so the same image is
        // never asked for twice.
        if (cachedUrl != null && !cachedUrl.equals(url)) {
            builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(cachedUrl)));
        }
        setController(builder.build());
    }

    /**
     * @return the url of the image shown at this view's size, null when none is set
     */
    public String getRequestedUrl() {
        return _requestedUrl;
    }
}
