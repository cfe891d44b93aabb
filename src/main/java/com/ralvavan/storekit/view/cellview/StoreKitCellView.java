/*
 * Base store cell that binds a StoreKitCellViewDTO to the title, subtitle and cover views
 * inherited from BaseCellView, and opens a detail activity on tap. updateModel first sets text
 * visibility, heights and line count, then the theme colors, then the texts, and last the
 * shared-element transition name. Subclasses change the cover loading, the placeholder and the
 * text layout through the protected methods. A tap notifies the optional listener before the
 * detail intent starts.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.utils.ServiceLocator;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class StoreKitCellView<DTO extends StoreKitCellViewDTO> extends BaseCellView<DTO> implements View.OnClickListener {

	/**
	 * The listener gets the cell and its DTO; it runs in addition to, not instead of, the detail
	 * navigation.
	 */
	public static interface OnSKCellViewClickListener<DTO> {
		public void onClick(View view, DTO item);
	}
	
	private ImageServiceInterface _imageService;
	protected OnSKCellViewClickListener<DTO> _onSKCellViewClickListener;

	public StoreKitCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This is true only when both types are name; then updateTextViewProperties hides the subtitle
	 * and gives the title two lines.
	 */
	public static boolean isTitleOver2lines(DescriptionType titleType, DescriptionType subtitleTyle) {
		return (titleType == DescriptionType.name && titleType == subtitleTyle);
	}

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
		// The layout editor has no StoreKit instance set up, so the placeholder is skipped there.
		if (!isInEditMode()) {
			_coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
		}
	}

	@Override
	public void updateModel(DTO item) {
		super.updateModel(item);

		// Layout comes first, so subclass overrides, such as IssueCellView placing its icon, see
		// the new subtitle visibility before the texts are set.
		updateTextViewProperties();
		updateTextViewColors();
		setTitle(item.getTitle());
		setSubtitle(item.getSubtitle());
		// The item id becomes the transition name; transition names exist only from Lollipop on.
		setupTransitions(item.getId());
	}

	protected void setupTransitions(String transitionName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			_coverAsyncImageView.setTransitionName(transitionName);
		}
	}

	void setTitle(String title) {
		// An empty text is set too, so a recycled cell shows nothing of an earlier item; a "none"
		// type leaves the hidden view as it is.
		if (_dto.getTitleType() != DescriptionType.none) {
			_titleTextView.setText(title);
		}
	}
	
	/**
	 * A "none" subtitle type leaves the hidden subtitle view untouched.
	 */
	void setSubtitle(String subtitle) {
		if (_dto.getSubtitleType() != DescriptionType.none) {
			_subtitleTextView.setText(subtitle);
		}
	}

	@Override
	protected void updateImage(int imageWidth, int imageheight) {
		// The load is skipped only when both sides are Integer.MAX_VALUE; a single MAX_VALUE side
		// still builds a URL.
		if (imageWidth == Integer.MAX_VALUE
                && imageheight == Integer.MAX_VALUE) {
			return;
		}
		
		CoverUrl coverUrl = getImageService().getUrlProvider()
				.setCoverParams(_dto.getCoverParams())
				.setSize(new Point(imageWidth, imageheight)).getCoverUrl();

		_coverAsyncImageView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
	}
	

	protected void updateTextViewColors() {
		_titleTextView.setTextColor(StoreKit.getInstance().getKioskTheme().getPrimaryTitleColor());
		_subtitleTextView.setTextColor(StoreKit.getInstance().getKioskTheme().getPrimarySubtitleColor());
	}
	
	/**
	 * For example, title name with subtitle name gives a two-line title, a hidden subtitle, a
	 * height of title plus subtitle and centered gravity. Title name with subtitle none gives the
	 * same height on one line. Any other subtitle keeps both rows.
	 */
	protected boolean updateTextViewProperties() {

		boolean isTitleOver2lines = isTitleOver2lines(_dto.getTitleType(), _dto.getSubtitleType());
		boolean subtitleHidden = (_dto.getSubtitleType() == DescriptionType.none || isTitleOver2lines);
		
		// title visibility
		setTextViewHidden(_titleTextView, _dto.getTitleType() == DescriptionType.none);
		// subtitle visibility
		setTextViewHidden(_subtitleTextView, subtitleHidden);

		int titleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_title_height);
		int subtitleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);

		if (isTitleOver2lines) {
			_titleTextView.setSingleLine(false);
			_titleTextView.setLines(2);
		} else {
			_titleTextView.setSingleLine(true);
		}

		if (subtitleHidden) {
			// The hidden subtitle's height is given to the title so the text block keeps the same
			// total height.
			_titleTextView.getLayoutParams().height = titleHeight + subtitleHeight;
			_subtitleTextView.getLayoutParams().height = 0;
			_titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		} else {
			_titleTextView.getLayoutParams().height = titleHeight;
			_subtitleTextView.getLayoutParams().height = subtitleHeight;
			_titleTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		}

		return subtitleHidden;
	}

	@Override
	public void onClick(View v) {

		// Taps before a DTO is bound are ignored, both for the listener and for navigation.
		if (_dto == null) {
			return;
		}

		if (_onSKCellViewClickListener != null) {
			_onSKCellViewClickListener.onClick(this, _dto);
		}

		String id = _dto.getId();

		// The detail activity gets the item id and item class as extras under the keys below.
		Intent detailActivityIntent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
		detailActivityIntent.putExtra("EXTRA_ITEM_ID", id);
		detailActivityIntent.putExtra("EXTRA_ITEM_CLASS", _dto.getItemClass());
		getContext().startActivity(detailActivityIntent);
	}
	
	public void setOnSKCellViewClickListener(OnSKCellViewClickListener<DTO> onSKCellViewClickListener) {
		_onSKCellViewClickListener = onSKCellViewClickListener;
	}
}
