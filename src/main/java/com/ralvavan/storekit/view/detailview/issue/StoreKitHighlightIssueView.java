/*
 * Shows one IssueKiosk and drives its two buttons through a controller, an issue manager and a
 * buttons listener. onFinishInflate sets these up in that order, and two overridable factory
 * methods let a subclass swap the controller or the listener. updateModel(dto) or updateIssue
 * fills the views and registers an observer on the issue, and each observer update redraws the
 * state button. The issue's title is fetched through the controller, whose authorisation bits
 * decide whether subscribing is offered. The state button buys or reads depending on isAcquired. A
 * completed purchase is tracked and the issue reloaded, and reading opens the best content source.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.implement.detailview.SKHighlightButtonsControllerImpl;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.observer.IObserver;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One issue shown large: cover, label (its title's name), name, date, and buttons to buy it (the
 * button shows its price, or its state once acquired) and to subscribe to its title (shown when
 * the title has offers the user does not have).
 */
public class StoreKitHighlightIssueView extends LinearLayout {

    /**
     * Event type of an issue bought (tracking).
     */
    public static final int EVENT_TYPE_PURCHASED = 5;

    protected SimpleDraweeView _issueCoverImage;
    protected TextView _issueLabelText;
    protected TextView _issueNameText;
    protected TextView _issueDateText;
    protected ViewGroup _infoContainer;
    protected Button _issueStateButton;
    protected Button _subscribeButton;

    /**
     * The issue shown, null until updateIssue. The state button's handler checks for null; the
     * other paths need it set.
     */
    protected IssueKiosk _issueKiosk;
    /**
     * Set only when the controller returns a title, and kept when a later lookup returns none. It
     * is passed to the purchase event.
     */
    protected Title _title;
    protected SKHighlightButtonsControllerInterface _controller;
    protected IssueManagerInterface _issueManager;
    protected HighlightButtonsListener _buttonsListener;

    /**
     * Shows the state again each time the issue's download state has been bound: the issue manager
     * binds it after handing it out, and again as its download moves on.
     */
    protected final IObserver<IssueKiosk> _issueObserver = new IObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk model) {
            updateState();
        }
    };

    public StoreKitHighlightIssueView(Context context) {
        super(context);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _issueCoverImage = (SimpleDraweeView) findViewById(R.id.sk_issue_cover);
        _issueLabelText = (TextView) findViewById(R.id.sk_issue_label);
        _issueNameText = (TextView) findViewById(R.id.sk_issue_titletext);
        _issueDateText = (TextView) findViewById(R.id.sk_issue_datetext);
        _infoContainer = (ViewGroup) findViewById(R.id.sk_issue_infocontainer);
        _issueStateButton = (Button) findViewById(R.id.sk_issue_state_button);
        _subscribeButton = (Button) findViewById(R.id.sk_issue_subscribe_button);
        // In the layout editor only the views are looked up: StoreKit is not reached, no listeners
        // are set, and both buttons keep their layout visibility.
        if (isInEditMode()) {
            return;
        }
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        // _issueManager is assigned before the two overridable methods run, so a subclass's
        // controller or listener may use it when created.
        initializeController();
        _buttonsListener = getButtonsListener();
        _issueStateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any issue is shown does nothing. Otherwise an acquired issue is
                // read and any other issue is bought.
                if (_issueKiosk == null) {
                    return;
                }
                if (_issueKiosk.isAcquired()) {
                    _buttonsListener.onRead();
                } else {
                    _buttonsListener.onBuy();
                }
            }
        });
        _subscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button becomes visible only in a title lookup's callback, which runs after
                // updateIssue set _issueKiosk, so the default listener finds an issue here.
                _buttonsListener.onSubscribe();
            }
        });
        // Both buttons start hidden. setText shows the state button once updateState gives it
        // non-empty text, and the title lookup decides the subscribe button.
        _issueStateButton.setVisibility(View.GONE);
        _subscribeButton.setVisibility(View.GONE);
    }

    /**
     * The default controller fetches the title and the subscribe authorisation used in
     * updateIssue. Called once, from onFinishInflate.
     */
    protected void initializeController() {
        _controller = new SKHighlightButtonsControllerImpl();
    }

    /**
     * Overridden to replace the buttons' actions. Called once, from onFinishInflate.
     */
    protected HighlightButtonsListener getButtonsListener() {
        return new ButtonsListener();
    }

    /**
     * Shows the issue of a store cell's DTO, its cover at the DTO's ratio.
     */
    public void updateModel(@NonNull IssueCellViewDTO dto) {
        // The height of the cover's parent is derived from its width at the DTO's ratio: width 300
        // at ratio 0.75 gives 400. A ratio of 0 or less leaves the layout's height. This runs
        // before updateIssue, whose updateCover reads these sizes.
        if (dto.getRatio() > 0) {
            ViewGroup.LayoutParams coverParams = ((View) _issueCoverImage.getParent()).getLayoutParams();
            coverParams.height = Math.round(coverParams.width / dto.getRatio());
        }
        updateIssue(dto.getIssueKiosk());
    }

    /**
     * Shows the issue, then asks for its title to know whether it can be subscribed.
     */
    protected void updateIssue(@NonNull IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
        // From here on, each update this issue sends redraws the state button.
        _issueKiosk.addObserver(_issueObserver);
        updateCover();
        setText(_issueNameText, _issueKiosk.getName());
        updateLabelValue();
        updateState();
        // Without a title bundle id no lookup is made, and the subscribe button keeps its current
        // visibility.
        if (!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) {
            _controller.getTitle(_issueKiosk.getTitleBundleId(), new SKHighlightButtonsControllerInterface.TitleListener() {
                @Override
                public void onTitleGot(Title title, int actionAuthorisation, ConnectionError connectionError) {
                    // A lookup that returns no title keeps the previous one, but the button is
                    // still set: hidden unless the authorisation bits include ACTION_SUBSCRIBE.
                    if (title != null) {
                        _title = title;
                    }
                    _subscribeButton.setVisibility((actionAuthorisation & SKHighlightButtonsControllerInterface.ACTION_SUBSCRIBE) != 0
                            ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * The cover of the issue's best source, at the size of the cover view.
     */
    protected void updateCover() {
        // The requested size comes from the parent's layout params, not from the measured size, so
        // the height set in updateModel reaches the request.
        ViewGroup.LayoutParams coverParams = ((View) _issueCoverImage.getParent()).getLayoutParams();
        Point size = new Point(coverParams.width, coverParams.height);
        _issueCoverImage.setImageURI(IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, size).getRequestedUrl());
    }

    /**
     * The label shows the name of the issue's title.
     */
    protected void updateLabelValue() {
        setText(_issueLabelText, _issueKiosk.getTitleName());
    }

    /**
     * The button shows the price of an issue to buy, or the state (read, download) of an acquired
     * one.
     */
    protected void updateState() {
        // An issue not acquired, or acquired with a content source, gets IssueKioskUtils' state
        // text. An acquired issue with no content source shows the download string.
        SourceKiosk source = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        String state = !_issueKiosk.isAcquired() || source != null ? IssueKioskUtils.getIssueState(getContext(), _issueKiosk, source)
                : getResources().getString(R.string.download);
        setText(_issueStateButton, state);
        // Enabled again on each redraw, so an observer update, or a refresh after a purchase,
        // gives back the button that onBuy disabled.
        _issueStateButton.setEnabled(true);
    }

    /**
     * Loads the issue again from the server (after a purchase) and shows its new state.
     */
    protected void refreshIssue() {
        // Only the state is redrawn; the cover, the texts and the title are not.
        _issueManager.retrieveIssueKiosk(_issueKiosk.getId(), 2, new Callback<IssueKiosk>() {
            @Override
            public void callback(IssueKiosk issueKiosk, int flags, @NonNull ConnectionError error) {
                if (issueKiosk != null) {
                    _issueKiosk = issueKiosk;
                    updateState();
                }
            }
        });
    }

    private static void setText(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text hides the view, so a missing name, label or state takes no space.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Tracks what was done with the issue.
     */
    public void onTrackEvent(Title title, Issue issue, Source source, Exception e, int eventType) {
        // Tracking needs both a tracking controller from the StoreKit factory and a
        // KioskElementEvent from the ServiceLocator. Without either, nothing is sent and no error
        // is raised.
        ITracking tracking = StoreKit.getInstance().getStoreKitControllerFactory() != null
                ? StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController() : null;
        KioskElementEvent event = ServiceLocator.getInstance().getService(KioskElementEvent.class);
        if (tracking != null && event != null) {
            event.setIssueRef(issue)
                    .setTitleRef(title)
                    .setSourceRef(source)
                    .setException(e)
                    .setType(eventType);
            tracking.onTrackEvent(event);
        }
    }

    /**
     * Buys or reads the issue, or shows the offers of its title.
     */
    protected class ButtonsListener implements HighlightButtonsListener {

        @Override
        public void onBuy() {
            // Disabled so the purchase cannot start twice. A failure enables it here; a success
            // enables it when refreshIssue shows the reloaded issue.
            _issueStateButton.setEnabled(false);
            // The view's context must be an Activity, here and in onRead.
            _issueManager.purchaseIssue((Activity) getContext(), _issueKiosk,
                    new KioskKitPurchaseListener() {
                        @Override
                        public void onPurchaseCompleted(String itemId, String transactionId) {
                            // The event carries the title last got (null if none yet), the issue,
                            // no source, no exception and type EVENT_TYPE_PURCHASED.
                            onTrackEvent(_title, _issueKiosk, null, null, EVENT_TYPE_PURCHASED);
                            refreshIssue();
                        }

                        @Override
                        public void onPurchaseFailed(String itemId, ConnectionError connectionError, boolean isPurchaseCancelled) {
                            _issueStateButton.setEnabled(true);
                            // A purchase the user cancelled ends quietly; any other failure shows
                            // its message.
                            if (!isPurchaseCancelled) {
                                Toast.makeText(getContext(), connectionError.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

        @Override
        public void onRead() {
            SourceKiosk source = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
            // Without a content source nothing happens. Otherwise the reading history is saved
            // under the issue id before reading starts.
            if (source != null) {
                StoreKit.getInstance().getKioskKitServiceFactory().getReadingHistoryService().saveReadingHistory(_issueKiosk.getId());
                _issueManager.read((Activity) getContext(), _issueKiosk, source.getId(), null);
            }
        }

        @Override
        public void onSubscribe() {
            // The title bundle id is passed with the screen's name, se_issueDetail, taken from the
            // enum as a string.
            SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _issueKiosk.getTitleBundleId(),
                    SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_issueDetail.name());
        }
    }
}
