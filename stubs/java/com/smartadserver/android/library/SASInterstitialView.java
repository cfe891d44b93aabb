// Stand-in for the SmartAdServer SDK's com.smartadserver.android.library.SASInterstitialView (the SDK is
// not served by any registry): a full-screen ad over the activity's content. It shows the loader view
// while loading, then the ad's text; it closes when tapped or when the ad's display time is over, and
// then reports the state VIEW_HIDDEN (2).
package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

    private final Runnable _closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public SASInterstitialView(Context context) {
        super(context);
        setClickable(true);
    }

    @Override
    protected void onLoadStarted() {
        removeAllViews();
        if (_loaderView != null) {
            addView(_loaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        attach();
    }

    @Override
    protected void onLoadFailed() {
        detach();
    }

    @Override
    protected void display(SASAdElement ad) {
        removeAllViews();
        TextView content = new TextView(getContext());
        content.setText(ad.getContent());
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.BLACK);
        content.setTextColor(Color.WHITE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        attach();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        fireStateChanged(StateChangeEvent.VIEW_EXPANDED);
        _handler.postDelayed(_closeRunnable, ad.getDisplayDuration());
    }

    @Override
    public void onDestroy() {
        detach();
        super.onDestroy();
    }

    private void close() {
        _handler.removeCallbacks(_closeRunnable);
        detach();
        fireStateChanged(StateChangeEvent.VIEW_HIDDEN);
    }

    private void attach() {
        if (getParent() == null && getContext() instanceof Activity) {
            ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
