/*
 * Shows a title item. On inflation the cell handles its own taps and gives the cover a fit-center
 * placeholder. After the base update, the title holds the item's name, and when the subtitle is
 * shown it holds the creation date formatted by StoreKitDateFormat. The cover URL comes from the
 * DTO's cover params at the requested size.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;
import com.ralvavan.utils.ServiceLocator;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class TitleCellView<V extends TitleCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener {
	
	/**
	 * This is a separate cached service from the one in StoreKitCellView, filled on first use
	 * through the ServiceLocator.
	 */
	private ImageServiceInterface _imageService;
	
	public TitleCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ImageServiceInterface getImageService() {
		if (_imageService == null)
			_imageService = ServiceLocator.getInstance().getService(
					ImageServiceInterface.class);
		return _imageService;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setOnClickListener(this);
		_coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
	}

	@Override
	public void updateModel(V item) {
		super.updateModel(item);
		
		_titleTextView.setText(_dto.getName());
		
		// When _subtitleHidden is set, the subtitle keeps whatever the base update left in it.
		if (_subtitleHidden == false)
            _subtitleTextView.setText(StoreKitDateFormat.customFormat(getContext(), _dto.getCreationDate()));
    }
	
	@Override
	protected void updateImage(int imageWidth, int imageheight){
		
		// Unlike the base class's Integer.MAX_VALUE test, sizes are screened here by
		// checkImageDimension.
		if (checkImageDimension(imageWidth, imageheight) == false)
			return;
		
		CoverUrl coverUrl = getImageService().getUrlProvider()
				.setCoverParams(_dto.getCoverParams())
				.setSize(new Point(imageWidth, imageheight)).getCoverUrl();

		_coverAsyncImageView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
	}
}
