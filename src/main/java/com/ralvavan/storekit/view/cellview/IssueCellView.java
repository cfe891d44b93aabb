/*
 * Shows an issue cell whose corner icon follows the issue's state. updateModel moves an observer
 * from the previous IssueKiosk to the new one and redraws the icon; the observer redraws it on
 * every later change, and attach and detach add and remove the observer again. The icon's tag
 * holds the drawable id now shown, or null when hidden, so updateIconView can see a change and
 * animate only when it replaces an icon already on screen. The title, subtitle and icon share
 * RelativeLayout rules: the texts stop left of a visible icon, and the icon's vertical place
 * depends on whether the subtitle is shown.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.utils.observer.IObserver;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class IssueCellView<V extends IssueCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener {

	/**
	 * The issue now observed; it is replaced on each updateModel and stays null when the DTO
	 * carries none.
	 */
	protected IssueKiosk _issueKiosk;
	protected ImageView _iconView;
    
	public IssueCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The icon is found and given listeners even in edit mode; only the theme tint and the
		// placeholder need StoreKit at runtime.
		_iconView = (ImageView) findViewById(R.id.item_cell_icon);
		if (!isInEditMode()) {
			_iconView.setColorFilter(StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor(), PorterDuff.Mode.SRC_ATOP);
			_coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(
					StoreKit
					.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
		}
		setOnClickListener(this);
		_iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cloud icon of an issue held but not on the device is its download button;
				// otherwise a tap on it is a tap on the cell.
				SourceKiosk sourceKiosk = _issueKiosk != null && _issueKiosk.isAcquired() ? IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT) : null;
				if (sourceKiosk != null && IssueKioskUtils.isDownloadable(sourceKiosk)) {
					StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager().download(_issueKiosk, sourceKiosk.getId());
				} else {
					// This routes the tap to the cell's own onClick, so it opens the same detail
					// screen as a tap on the body.
					IssueCellView.this.onClick(IssueCellView.this);
				}
			}
		});
	}
	
	@Override
	public void updateModel(V item) {
		super.updateModel(item);
		// The observer is taken off the old issue first, so a recycled cell stops redrawing for an
		// issue it no longer shows.
		if (_issueKiosk != null) {
			_issueKiosk.removeObserver(_issueKioskIObserver);
		}
		_issueKiosk = item.getIssueKiosk(); 
		// A null tag makes the next updateIconView treat the icon as not shown, so the new item's
		// icon is set at once with no swap animation.
		_iconView.setTag(null);
		if (_issueKiosk != null) {
			_issueKiosk.addObserver(_issueKioskIObserver);
			updateIconView();
		}
	}

	/**
	 * Kept in a final field so the same instance is added and removed on each issue.
	 */
	protected final IObserver<IssueKiosk> _issueKioskIObserver = new IObserver<IssueKiosk>() {

		@Override
		public void updateModel(IssueKiosk model) {
			updateIconView();
		}
	};
	
	private void updateIconView() {
		// There are three cases: downloaded and acquired shows the done icon at full alpha,
		// acquired only shows the download icon at 0.4 alpha, and not acquired hides the icon.
		boolean downloaded = false;
		SourceKiosk sourceKiosk = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
		if (sourceKiosk != null && sourceKiosk.isDownloaded()) {
			downloaded = true;
		}
		
		if(downloaded && _issueKiosk.isAcquired()) {
			// The icon changes only when the tag differs. It animates only when the tag was
			// non-null; for example, going from the download icon to the done icon animates, while
			// a first display does not.
			if (_iconView.getTag() == null || !_iconView.getTag().equals(R.drawable.ic_cloud_done_white_24dp)) {
				appear(_iconView.getTag() != null, R.drawable.ic_cloud_done_white_24dp, 1F);
			}
			_iconView.setTag(R.drawable.ic_cloud_done_white_24dp);
		} else if (_issueKiosk.isAcquired()) {
			if (_iconView.getTag() == null || !_iconView.getTag().equals(R.drawable.ic_cloud_download_white_24dp)) {
				appear(_iconView.getTag() != null, R.drawable.ic_cloud_download_white_24dp, 0.4F);
			} 
			_iconView.setTag(R.drawable.ic_cloud_download_white_24dp);
		} else {
			// An icon that was shown fades out; when none was shown, it is set GONE at once.
			disappear(_iconView.getTag() != null);
			_iconView.setTag(null);
		}
	}
	
	/**
	 * With animation, the current icon plays icon_disappear, and at its end the new drawable,
	 * icon_appear and the final alpha are applied. A non-positive resId clears the drawable.
	 */
	private void appear(boolean animation, final int resId, final float finalAlpha) {
		_iconView.setVisibility(View.VISIBLE);
		if(animation) {	
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					_iconView.setImageDrawable((resId > 0) ? getResources().getDrawable(resId) : null);
					_iconView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.icon_appear));
					_iconView.setAlpha(finalAlpha);
				}
			});
			_iconView.startAnimation(anim);
		} else {
			_iconView.setImageDrawable((resId > 0) ? getResources().getDrawable(resId) : null);
			_iconView.setAlpha(finalAlpha);
		} 
		// The view was just set VISIBLE, so this passes false and the texts stop left of the icon.
		setTitleRules(_iconView.getVisibility() == View.GONE);
	}
	
	private void disappear(boolean animation) {
		if(animation) {	
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					_iconView.setImageDrawable(null);
					_iconView.setVisibility(View.GONE);
					// The title rules are reset only after the fade ends, so the texts widen to
					// the image edge once the icon is gone.
					setTitleRules(_iconView.getVisibility() == View.GONE);
				}
			});
			_iconView.startAnimation(anim);
		} else {
			_iconView.setImageDrawable(null);
			_iconView.setVisibility(View.GONE);
			setTitleRules(_iconView.getVisibility() == View.GONE);
		} 
	}
	
	@Override
	protected void setRulesMatchParentHeight() {
		// The icon is aligned to the image's right edge instead of the parent's, and a 0 anchor
		// turns off the parent rule.
		super.setRulesMatchParentHeight();
		((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, R.id.item_cell_view_asyncimage);
		((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	}
	
	@Override
	protected boolean updateTextViewProperties() {
		// The icon's vertical rules follow the subtitle visibility that the base class has just
		// decided.
		boolean subtitleHidden = super.updateTextViewProperties();
		setIconRules(subtitleHidden);
		return subtitleHidden;
	}
	
	@Override
    protected void updateImage(int imageWidth, int imageheight){
    	if (checkImageDimension(imageWidth, imageheight) == false)
    		return;
		
		Point size = new Point(imageWidth, imageheight);
        // The cover comes from the issue's best source at the requested size, not from the DTO's
        // cover params.
        CoverUrl coverURLFromBestSource = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _dto.getIssueKiosk(), size);
        _coverAsyncImageView.setImageUrl(coverURLFromBestSource.getCachedUrl(), coverURLFromBestSource.getRequestedUrl());
    }
	
	/**
	 * When the icon is hidden, the texts align right with the image and LEFT_OF is turned off with
	 * a 0 anchor; when it is shown, the texts end left of the icon.
	 */
	private void setTitleRules(boolean iconHidden) {
		((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, iconHidden ? R.id.item_cell_view_asyncimage : 0);
		((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, iconHidden ? R.id.item_cell_view_asyncimage : 0);
		
		((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, iconHidden ? 0 : R.id.item_cell_icon);
		((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, iconHidden ? 0 : R.id.item_cell_icon);
	}
	
	/**
	 * With no subtitle, the icon is centered on the full-height title box by aligning its top and
	 * bottom; otherwise it sits below the title.
	 */
	private void setIconRules(boolean subtitleHidden) {
		((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.BELOW, subtitleHidden ? 0 : R.id.item_cell_view_tv);
		((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, subtitleHidden ? R.id.item_cell_view_tv : 0);
		((RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, subtitleHidden ? R.id.item_cell_view_tv : 0);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The observer is added again here because onDetachedFromWindow removes it, so a
		// reattached cell resumes icon updates.
		if (_issueKiosk != null) {
			_issueKiosk.addObserver(_issueKioskIObserver);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (_issueKiosk != null) {
			_issueKiosk.removeObserver(_issueKioskIObserver);
		}
	}
}
