/*
 * Observes a NoContentDto and renders it into a text view and an optional icon view, both found by
 * id once the layout is inflated.
 */
package com.ralvavan.stitch.presentation.view.generic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.utils.observer.IObserver;

/**
 * What a list shows when it has nothing to show: the error that left it empty, else the list's own
 * no-content text (else a default one), with an optional icon.
 */
public class BaseListNoContentItemView extends LinearLayout implements IObserver<NoContentDto> {

    private TextView _textView;
    private ImageView _iconView;

    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, so the layout must hold both ids; only the icon may be
        // missing, since updateModel writes the text without a null check.
        _textView = (TextView) findViewById(R.id.no_content_text);
        _iconView = (ImageView) findViewById(R.id.no_content_icon);
    }

    @Override
    public void updateModel(NoContentDto noContentDto) {
        ConnectionError error = noContentDto.getConnectionError();
        String text = noContentDto.getNoContentErrorText();
        // The error's message wins only when the error is not a success and its message is not
        // empty; a failed connection with an empty message keeps the DTO's text.
        if (!ConnectionError.isSuccess(error) && !TextUtils.isEmpty(error.getMessage())) {
            text = error.getMessage();
        }
        _textView.setText(!TextUtils.isEmpty(text) ? text : getResources().getString(R.string.stitch_no_content));
        if (_iconView != null) {
            // An icon id of 0 or below hides the icon; a positive one both shows it and sets its
            // image.
            _iconView.setVisibility(noContentDto.getIconId() > 0 ? View.VISIBLE : View.GONE);
            if (noContentDto.getIconId() > 0) {
                _iconView.setImageResource(noContentDto.getIconId());
            }
        }
    }
}
