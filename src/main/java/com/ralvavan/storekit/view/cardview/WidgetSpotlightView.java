/*
 * Card view that shows one spotlight issue for a stitch widget card, built on the highlight issue
 * view. updateWidget stores the card, shows its label and a progress bar, then asks the spotlight
 * controller for an issue: the first issue of a category card, the referenced issue of an issue
 * card, or a no-content panel for anything else. onIssueKioskGot fetches the issue's title to size
 * the cover, builds the cell model and hides the progress bar. Taps on the cover, name, date or
 * label send a tracking event and open the detail screen. Every tracking event carries an
 * analytics label, which is resolved once through AnalyticsLabelService and then cached.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.implement.WidgetSpotlightControllerImpl;
import com.ralvavan.storekit.controller.interfaces.WidgetSpotlightControllerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.utils.ServiceLocator;

public class WidgetSpotlightView extends StoreKitHighlightIssueView
        implements WidgetSpotlightControllerInterface.WidgetSpotlightControllerListener {

    /**
     * Protected so subclasses can supply another label source.
     */
    protected AnalyticsLabelService _analyticsLabelService = new AnalyticsLabelService();

    /**
     * Empty until getLabel first resolves it; from then on every tracking event reuses it.
     */
    private String _analyticsLabel;
    private WidgetSpotlightControllerInterface _spotlightController;
    private StitchWidgetCardInterface _widget;
    /**
     * Created lazily by clickForMoreInformation and shared by the cover, name, date and label
     * views.
     */
    private View.OnClickListener _onClickListener;

    private ViewGroup _issueCoverContainer;
    private BaseListNoContentItemView _noContentContainer;

    public WidgetSpotlightView(Context context) {
        super(context);
    }

    public WidgetSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetSpotlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after onFinishInflate, which finds the cover and no-content containers. It clears
     * any earlier no-content state and shows the progress bar before the request, so the reply can
     * hide both.
     */
    public void updateWidget(StitchWidgetCardInterface widget) {
        _widget = widget;
        setNoContent(false, ConnectionError.NO_ERROR);
        StitchViewUtil.setProgressBar(_issueCoverContainer, true);

        findViewById(R.id.sk_progressBar_text).setVisibility(View.GONE);
        // Update label
        if (!TextUtils.isEmpty(_widget.getLabel())) {
            _issueLabelText.setVisibility(View.VISIBLE);
            _issueLabelText.setText(_widget.getLabel());
        }

        // The answer arrives in onIssueKioskGot, except for unsupported card types, which are
        // handled synchronously.
        requestIssue();
    }

    @Override
    protected void initializeController() {
        super.initializeController();
        // The spotlight controller is created after the base controller, so _controller (used
        // later for title lookups) is ready too.
        _spotlightController = new WidgetSpotlightControllerImpl();
    }

    @Override
    protected HighlightButtonsListener getButtonsListener() {
        // Swaps in a listener whose subscribe action opens the subscription for the spotlight's
        // title.
        return new SpotlightButtonsListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the method stops here, so no views are looked up and no listeners
        // are attached.
        if (isInEditMode()) {
            return;
        }

        _noContentContainer = (BaseListNoContentItemView)findViewById(R.id.no_content_view);
        _issueNameText.setSingleLine(false);
        // Lets long issue names wrap onto up to three lines.
        _issueNameText.setMaxLines(3);

        _issueCoverContainer = (ViewGroup) findViewById(R.id.sk_issue_covercontainer);
        // All four calls return the same listener instance.
        _issueCoverImage.setOnClickListener(clickForMoreInformation());
        _issueNameText.setOnClickListener(clickForMoreInformation());
        _issueDateText.setOnClickListener(clickForMoreInformation());
        _issueLabelText.setOnClickListener(clickForMoreInformation());

        // Place the label above the title
        moveLabelAboveTitle();
    }

    /**
     * Handles two layouts. If the label is a child of the info container at a position after the
     * first, it is moved to index 0. Otherwise, with RelativeLayout params, the views are chained:
     * the label's BELOW rule is cleared (anchor 0), the name goes below the label, and the date
     * below sk_issue_titletext. A label already at index 0 under other params is left alone.
     */
    private void moveLabelAboveTitle() {

        if (_infoContainer.indexOfChild(_issueLabelText) > 0) {
            _infoContainer.removeView(_issueLabelText);
            _infoContainer.addView(_issueLabelText, 0);
        } else {
            if (_issueLabelText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) _issueLabelText.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams) _issueNameText.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.sk_issue_label);
                ((RelativeLayout.LayoutParams) _issueDateText.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.sk_issue_titletext);
            }
        }

    }

    /**
     * The model is rebuilt only when the panel is shown; hiding it leaves the last error model in
     * place.
     */
    private void setNoContent(boolean isNoContent, ConnectionError errorType) {
        if (isNoContent) {
            NoContentDto noContentDto = new NoContentDto(errorType);
            _noContentContainer.updateModel(noContentDto);
        }
        _noContentContainer.setVisibility(isNoContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Both controller calls report back to this view through onIssueKioskGot.
     */
    private void requestIssue() {
        if (StitchWidgetType.CATEGORY.equals(_widget.getType())) {
            _spotlightController.getFirstIssueKioskFromCategory(_widget.getReference(), this);
        } else if (StitchWidgetType.ISSUE.equals(_widget.getType())) {
            _spotlightController.getIssueKiosk(_widget.getReference(), this);
        } else {
            // Any other card type cannot supply an issue, so the empty state appears at once and
            // the progress bar stops.
            setNoContent(true, ConnectionError.NO_ERROR);
            StitchViewUtil.setProgressBar(_issueCoverContainer, false);
        }

    }

    /**
     * Builds the listener on first use and returns the same object afterwards.
     */
    private View.OnClickListener clickForMoreInformation() {
        if (_onClickListener == null) {
            _onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking runs before the null check, so a tap is reported even when no issue
                    // has loaded and no screen opens.
                    trackOnMoreInformationEvent(_widget);

                    if (_issueKiosk != null) {
                        String itemId = _issueKiosk.getId();
                        // Opens the detail screen for the loaded issue; the item class extra tells
                        // it to treat the id as an Issue.
                        Intent detailActivityIntent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                        detailActivityIntent.putExtra("EXTRA_ITEM_ID", itemId);
                        detailActivityIntent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                        getContext().startActivity(detailActivityIntent);
                        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            };
        }
        return _onClickListener;
    }

    @Override
    protected void updateLabelValue() {
        if (getResources().getBoolean(R.bool.afsmt_multi_title)) {
            _issueLabelText.setText(_widget.getLabel());
        }
    }

    @Override
    public void onIssueKioskGot(IssueKiosk issueKiosk, ConnectionError error) {
        // The empty state appears only when both this answer and the issue already held in
        // _issueKiosk are null, so an issue shown earlier stays on screen.
        setNoContent((issueKiosk == null && _issueKiosk == null), error);

        if (issueKiosk != null) {
            // With an issue the progress bar is hidden inside this title callback; without one,
            // at once below.
            _controller.getTitle(issueKiosk.getTitleBundleId(), new SKHighlightButtonsControllerInterface.TitleListener() {
                // Belongs to this title listener, not to the view's _title that the tracking code
                // reads.
                private Title _title;

                @Override
                public void onTitleGot(Title title, int actionAuthorisation, ConnectionError connectionError) {
                    // The progress bar stops on every title answer, whether it succeeded or
                    // failed.
                    StitchViewUtil.setProgressBar(_issueCoverContainer, false);

                    // A successful title sizes the cover from its metadata ratio. Otherwise, if
                    // this listener has no stored title yet, a fixed 0.8 ratio is used, so a
                    // failed later answer does not replace a model built from a good one.
                    if (ConnectionError.isSuccess(connectionError) && title != null) {
                        _title = title;

                        StoreKitCellViewDTOBuilder cellViewDTOBuilder = new StoreKitCellViewDTOBuilder(getContext(),
                                StoreKitViewUtil.getRatioDimensions(_title.getMetaDatas()));
                        IssueCellViewDTO newDTO = cellViewDTOBuilder.buildIssueDTO(issueKiosk);
                        updateModel(newDTO);
                    } else if (_title == null) {
                        StoreKitCellViewDTOBuilder cellViewDTOBuilder = new StoreKitCellViewDTOBuilder(getContext(), 0.8F);
                        IssueCellViewDTO newDTO = cellViewDTOBuilder.buildIssueDTO(issueKiosk);
                        updateModel(newDTO);
                    }

                    // Show the issue name when available
                    String name = issueKiosk.getName();
                    if (!TextUtils.isEmpty(name)) {
                        _issueNameText.setVisibility(View.VISIBLE);
                        _issueNameText.setText(name);
                    }
                }
            });
        } else {
            StitchViewUtil.setProgressBar(_issueCoverContainer, false);
        }
    }


    /**********************
     *                    *
     *       TRACKING     *
     *                    *
     **********************/

    public void trackOnMoreInformationEvent(@NonNull final StitchWidgetCardInterface elementRef) {

        // Resolves the label first, then fills an SEContainerEvent from the service locator with
        // the spotlight view name and type 4. Nothing is sent when no such event is registered.
        getLabel(new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String analyticsLabel) {
                ITracking skTrackingCtrl = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                SEContainerEvent event = ServiceLocator.getInstance().getService(SEContainerEvent.class);
                if (event != null) {
                    event.setIssueRef(WidgetSpotlightView.this._issueKiosk)
                            .setTitleRef(WidgetSpotlightView.this._title)
                            .setElementRef(elementRef)
                            .setReference(analyticsLabel)
                            .setStitchRef(elementRef.getStitch())
                            .setCurrentViewName(SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_spotlightReference.name())
                            .setType(4);

                    skTrackingCtrl.onTrackEvent(event);
                }
            }
        });
    }

    /**
     * Same flow as the more-information event, but the event carries the source, the exception and
     * the caller's event type, and the element is the current _widget.
     */
    @Override
    public void onTrackEvent(Title title, Issue issue, final Source source, final Exception e, final int eventType) {

        getLabel(new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String analyticsLabel) {

                ITracking skTrackingCtrl = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                KioskElementEvent event = ServiceLocator.getInstance().getService(KioskElementEvent.class);
                if (event != null) {
                    event.setIssueRef(WidgetSpotlightView.this._issueKiosk)
                            .setTitleRef(WidgetSpotlightView.this._title)
                            .setSourceRef(source)
                            .setElementRef(_widget)
                            .setReference(analyticsLabel)
                            .setStitchRef(_widget.getStitch())
                            .setCurrentViewName(SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_spotlightReference.name())
                            .setException(e)
                            .setType(eventType);

                    skTrackingCtrl.onTrackEvent(event);
                }
            }
        });
    }

    /**
     * Asks the label service only when nothing is cached and an issue is loaded. Otherwise the
     * cached value is passed straight on, which is still null if no issue has loaded yet.
     */
    public void getLabel(@NonNull final ILabelRetriever listener) {
        if (TextUtils.isEmpty(_analyticsLabel) && _issueKiosk != null) {
            _analyticsLabelService.getSpotlightLabel(_widget, _issueKiosk, new ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String analyticsLabel) {
                    // Caching here means later events skip the lookup; if the service never
                    // answers, neither does this listener.
                    _analyticsLabel = analyticsLabel;
                    listener.onLabelRetrieved(_analyticsLabel);
                }
            });
        } else {
            listener.onLabelRetrieved(_analyticsLabel);
        }
    }


    /**********************
     *                    *
     *   BUTTON LISTENER  *
     *                    *
     **********************/

    protected class SpotlightButtonsListener extends ButtonsListener {
        @Override
        public void onSubscribe() {
            SubscriptionViewUtil.getInstance().displaySubscription(getContext(),
                    _issueKiosk.getTitleBundleId(), SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_spotlightReference.name());
        }
    }
}
