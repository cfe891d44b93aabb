/*
 * Shows the detail view of a single issue and refreshes it whenever a subscription or restore
 * event arrives. The issue id comes from the fragment arguments and is resolved in onCreateView.
 * onCreate fetches the subscription and restore presentations from the StoreKit singleton.
 * onResume registers the fragment with both presentations and onPause unregisters it, so events
 * reach it only while it is resumed. Each event handler ends in update(), which asks the detail
 * view to reload the model for the stored id. A share menu item is added when issue sharing is
 * enabled.
 */
package com.ralvavan.storekit.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;

import java.io.Serializable;

public class StoreKitIssueFragment extends Fragment implements SubscriptionPresentationInterface.SubscriptionPresentationListener,
        SubscriptionPresentationInterface.SubscriptionConsumer, RestorePresentationInterface.RestorePresentationListener,
        RestorePresentationInterface.RestoreConsumer, UpdateCallback {

    /**
     * Argument key for the serialized Issue; it is set only by newInstance(Issue).
     */
    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    /**
     * Argument key for the issue id string; both factory methods set it.
     */
    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected StoreKitIssueDetailView _storeKitIssueDetailView;
    /**
     * Resolved in onCreateView; it stays null when the fragment has no arguments, and update()
     * then does nothing.
     */
    protected String _issueId;
    protected SubscriptionPresentationInterface _subscriptionPresentation;
    protected RestorePresentationInterface _restorePresentation;

    /**
     * Stores both the Issue and its id. The item must be non-null because getId() is called on it.
     */
    public static StoreKitIssueFragment newInstance(Issue item) {
        StoreKitIssueFragment fragment = new StoreKitIssueFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, item);
        args.putString(ARG_FRAGMENT_ITEM_ID, item.getId());

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the id, so onCreateView falls back to the id string.
     */
    public static StoreKitIssueFragment newInstance(String itemId) {
        StoreKitIssueFragment fragment = new StoreKitIssueFragment();

        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, itemId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presentations are fetched here because onCreate runs before onCreateView and
        // onResume, which depend on them.
        this._subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
        this._restorePresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getRestorePresentation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment and the
        // share item would never appear.
        setHasOptionsMenu(true);
        LayoutInflater localInflater = LayoutInflater.from(getActivity());
        View view = localInflater.inflate(getContentViewId(), container, false);
        this._storeKitIssueDetailView = (StoreKitIssueDetailView) view.findViewById(getStoreKitIssueDetailViewId());
        if (getArguments() != null) {
            Serializable issue = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String issueId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);

            // A serialized Issue takes precedence over the stored id string. When
            // newInstance(Issue) was used, both hold the same id.
            if (issue instanceof Issue) {
                issueId = ((Issue) issue).getId();
            }
            this._issueId = issueId;
        }
        // Subclass hook that runs after the detail view and id are resolved but before the first
        // update().
        addBehaviorToOnCreateView(view);
        update();
        return view;
    }

    protected void addBehaviorToOnCreateView(View view) {
    }

    /**
     * Shared refresh path for the initial view creation and for every subscription and restore
     * callback.
     */
    @Override
    public void update() {
        // Skips the refresh when there is no id, or when the layout has no view with
        // getStoreKitIssueDetailViewId().
        if (!TextUtils.isEmpty(_issueId) && _storeKitIssueDetailView != null) {
            _storeKitIssueDetailView.updateModel(_issueId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this._restorePresentation.addListener(this);
        this._subscriptionPresentation.addListener(this);

        // Called after the listeners are added, passing this fragment as the consumer whose
        // getUniqueConsumerID() identifies it.
        this._restorePresentation.beNotifiedFromPreviousRestoration(this);
        this._subscriptionPresentation.beNotifiedFromPreviousSubscription(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this._restorePresentation.removeListener(this);
        this._subscriptionPresentation.removeListener(this);
    }

    @Override
    public void onSubscribe(@Nullable Product product, @Nullable String productId, @NonNull PurchaseCallbackType purchaseCallbackType) {
        // Only a SUCCESS result triggers a refresh; every other callback type is ignored.
        if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
            update();
        }
    }

    @Override
    public void onNotifySubscriptionOccurred() {
        update();
    }

    @Override
    public void onNotifyRestoreOccurred() {
        update();
    }

    @Override
    public void onPurchasesRestored(ConnectionError restoreConnectionError) {
        update();
    }

    @Override
    public String getUniqueConsumerID() {
        // Combines the class simple name with the issue id, so "StoreKitIssueFragment" with id
        // "42" gives "StoreKitIssueFragment42". String.concat throws on null, so _issueId must be
        // set by this point.
        return getClass().getSimpleName().concat(_issueId);

    }

    /**
     * Subclasses can override this to supply another layout, which must still contain a
     * StoreKitIssueDetailView.
     */
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.fragment_storekit_detail_issue;
    }

    @IdRes
    protected int getStoreKitIssueDetailViewId() {
        // If a view with this id exists but is not a StoreKitIssueDetailView, the cast in
        // onCreateView throws ClassCastException.
        return R.id.fragment_detail_globalview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(StoreKit.getInstance().getSocialSharingData().isIssueSharingEnabled()) {
            Drawable icon;
            // The two-argument getDrawable with a theme exists from API 21; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                icon = getContext().getResources().getDrawable(R.drawable.ic_share_white_24dp, getActivity().getTheme());
            } else {
                icon = getContext().getResources().getDrawable(R.drawable.ic_share_white_24dp);
            }
            boolean isPaletteOn = getContext().getResources().getBoolean(R.bool.app_is_palette_enable);
            // The theme's primary opposite color is applied to the icon only when palette mode is
            // off.
            if (!isPaletteOn) {
                icon = DrawableUtils.changeTint(icon, StoreKit.getInstance().getKioskTheme().getPrimaryOppositeColor());
            }
            // Item id 10 is the value that onOptionsItemSelected checks for.
            menu.add(0, 10, 0, "share").setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 10) {
            // Sharing needs an attached activity and a known issue id; otherwise the click is
            // ignored.
            if(getActivity() != null && !TextUtils.isEmpty(_issueId)) {
                StoreKitViewUtil.shareIssueType(getActivity(), _issueId);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
