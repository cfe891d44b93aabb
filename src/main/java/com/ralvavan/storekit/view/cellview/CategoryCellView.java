/*
 * Shows a category in a store cell. On inflation the cell handles its own taps and gives the cover
 * a placeholder from StoreKit, scaled to fit. Each model update lets the base class lay out and
 * fill the texts, then puts the category name in the title. The cover URL is built from the
 * category's image id list at the requested size, with fill scaling. Title alignment and
 * visibility are read from shared preferences.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.stitch.domain.model.service.Kyashu;
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.utils.ServiceLocator;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class CategoryCellView extends StoreKitCellView<CategoryCellViewDTO> implements View.OnClickListener {
	
	private ImageServiceInterface _imageService;
	
	public CategoryCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ImageServiceInterface getImageService() {
		// Looked up once through the ServiceLocator and kept in this class's own field, which is
		// separate from the field StoreKitCellView caches.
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
	public void updateModel(CategoryCellViewDTO item) {
		super.updateModel(item);
		
		// This runs after super.updateModel, so the name replaces the title that setTitle wrote
		// from the DTO.
		_titleTextView.setText(_dto.getName());
    }
	
	@Override
	protected void updateImage(int imageWidth, int imageheight){
		// No URL is built and the image is left as it is when checkImageDimension rejects the
		// size.
		if (checkImageDimension(imageWidth, imageheight) == false)
			return;

		CoverUrl coverUrl = getImageService().getUrlProvider()
				.setSize(new Point(imageWidth, imageheight))
				.setIds(_dto.getImageIdList())
				.setScaleType(Kyashu.ScaleType.FILL)
				.getCoverUrl();

		_coverAsyncImageView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
	}

	@Override
	protected void initTextViewProperties() {
		// The alignment preference falls back to 1 and the hidden flag to false, so by default the
		// title shows.
		setTextViewAlignment(_titleTextView, StitchSharedPreferences
				.getIntPref(getContext(),
						"AFKKCategoryCellViewTitleAlignement", 1));
		setTextViewHidden(
				_titleTextView,
				StitchSharedPreferences.getBooleanPref(getContext(),
						"AFKKCategoryCellViewTitleHidden", false));
	}
}
