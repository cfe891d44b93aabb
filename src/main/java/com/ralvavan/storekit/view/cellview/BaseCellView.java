package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.utils.observer.IObserver;

/**
 * Store cell: a cover with a title row and a subtitle row under it. The cover's height follows
 * its width at the DTO's ratio; in a cell of fixed height (a row of a horizontal list) the cover
 * fills the height left by the texts and its width follows. The cover image is asked for at the
 * cover's laid-out size.
 */
public abstract class BaseCellView<DTO extends StoreKitCellViewDTO> extends RelativeLayout implements IObserver<DTO> {

    protected CacheSimpleDraweeView _coverAsyncImageView;
    protected TextView _titleTextView;
    protected TextView _subtitleTextView;
    protected DTO _dto;
    protected boolean _subtitleHidden;

    private boolean _rulesMatchParentHeight;

    /**
     * Size the cover image was last asked for; -1 until asked for the current DTO.
     */
    private int _imageWidth = -1;
    private int _imageHeight = -1;

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _coverAsyncImageView = (CacheSimpleDraweeView) findViewById(R.id.item_cell_view_asyncimage);
        _titleTextView = (TextView) findViewById(R.id.item_cell_view_tv);
        _subtitleTextView = (TextView) findViewById(R.id.item_cell_view_subtitle_tv);
        initTextViewProperties();
    }

    @Override
    public void updateModel(DTO dto) {
        _dto = dto;
        // The ratio is set before the size is known, so the cover can size itself from it at the
        // next layout.
        _coverAsyncImageView.setAspectRatio(dto.getRatio());
        // Forgetting the last size makes the next check ask for the new DTO's image even when the
        // cover's size has not changed.
        _imageWidth = -1;
        _imageHeight = -1;
        // A view not laid out yet has width 0 and waits for onLayout to ask for the image.
        if (_coverAsyncImageView.getWidth() > 0) {
            updateImageIfResized();
        }
        requestLayout();
    }

    /**
     * Asks for the cover image at the given size.
     */
    protected abstract void updateImage(int imageWidth, int imageHeight);

    /**
     * Sets the texts' look from the settings; called once the views are inflated.
     */
    protected void initTextViewProperties() {
    }

    protected void setTextViewHidden(TextView textView, boolean hidden) {
        textView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        // Only the subtitle's state is kept in a flag. Other text views change visibility without
        // one.
        if (textView == _subtitleTextView) {
            _subtitleHidden = hidden;
        }
    }

    /**
     * @param alignment one of View.TEXT_ALIGNMENT_* (1, the default, follows the gravity)
     */
    protected void setTextViewAlignment(TextView textView, int alignment) {
        textView.setTextAlignment(alignment);
    }

    /**
     * @return true when the size is known and not empty, and there is an item to show
     */
    protected boolean checkImageDimension(int imageWidth, int imageHeight) {
        // MAX_VALUE is refused as well as zero, because an unbounded size is no size to ask an
        // image for.
        return _dto != null && imageWidth > 0 && imageHeight > 0
                && imageWidth != Integer.MAX_VALUE && imageHeight != Integer.MAX_VALUE;
    }

    /**
     * The texts sit at the bottom of the cell, as wide as the cover; the cover takes the height
     * they leave and its width follows at the ratio (see onMeasure).
     */
    protected void setRulesMatchParentHeight() {
        LayoutParams titleParams = (LayoutParams) _titleTextView.getLayoutParams();
        // A rule with 0 as its anchor is removed, so the title no longer sits below the cover.
        titleParams.addRule(RelativeLayout.BELOW, 0);
        titleParams.addRule(RelativeLayout.ABOVE, R.id.item_cell_view_subtitle_tv);
        // a hidden subtitle leaves its place to the parent's bottom
        titleParams.alignWithParent = true;
        titleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_cell_view_asyncimage);
        titleParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.item_cell_view_asyncimage);

        LayoutParams subtitleParams = (LayoutParams) _subtitleTextView.getLayoutParams();
        subtitleParams.addRule(RelativeLayout.BELOW, 0);
        subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_cell_view_asyncimage);
        subtitleParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.item_cell_view_asyncimage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // This is decided once, at the first measure with layout params and never in the layout
        // editor. A cell whose height is not wrap_content switches to the bottom-aligned rules for
        // good.
        if (!_rulesMatchParentHeight && !isInEditMode() && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            _rulesMatchParentHeight = true;
            setRulesMatchParentHeight();
        }
        if (_rulesMatchParentHeight) {
            // The cover gets what the texts leave, e.g. a 400 px spec with 10 px padding on each
            // side, a 40 px title and a 30 px subtitle leaves 400 - 20 - 70 = 310.
            int coverHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            for (TextView textView : new TextView[]{_titleTextView, _subtitleTextView}) {
                if (textView.getVisibility() != View.GONE) {
                    // Only fixed text heights are taken off. wrap_content and match_parent are
                    // negative constants and count as 0.
                    coverHeight -= Math.max(textView.getLayoutParams().height, 0);
                }
            }
            coverHeight = Math.max(coverHeight, 0);
            _coverAsyncImageView.getLayoutParams().height = coverHeight;
            // Width follows the ratio, e.g. 310 at 0.75 gives 233 (232.5 rounded). With no DTO yet
            // the width is 0.
            _coverAsyncImageView.getLayoutParams().width = _dto != null ? Math.round(coverHeight * _dto.getRatio()) : 0;
        }
        // The cover's params are changed before super measures, so this same pass already uses
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Any layout may resize the cover, so the image is asked for again whenever its size
        // changed or a new DTO reset it.
        updateImageIfResized();
    }

    private void updateImageIfResized() {
        int width = _coverAsyncImageView.getWidth();
        int height = _coverAsyncImageView.getHeight();
        if (_dto != null && (width != _imageWidth || height != _imageHeight)) {
            _imageWidth = width;
            _imageHeight = height;
            updateImage(width, height);
        }
    }
}
