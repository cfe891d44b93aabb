/*
 * Shows the description's image file in a child ImageView that FIT_XY stretches over the element,
 * ignoring the image's aspect ratio; the base class decodes the file at the element's size.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

/**
 * An image of a page, stretched to its frame.
 */
public class LEImage extends LayoutElement<LEImageDescription> {

    private final ImageView _imageView;

    public LEImage(Context context) {
        super(context);
        _imageView = new ImageView(context);
        _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_imageView);
    }

    @Override
    protected String getImagePath() {
        return _description.getFilePath();
    }

    @Override
    protected void onImageLoaded(Bitmap image) {
        // A null image on unload clears the view.
        _imageView.setImageBitmap(image);
    }
}
