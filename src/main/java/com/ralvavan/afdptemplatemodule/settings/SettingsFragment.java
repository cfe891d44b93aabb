package com.ralvavan.afdptemplatemodule.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.SamlConnectionView;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.settings.view.AccountSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.connection.model.IdentityProviderData;

import java.util.List;

/**
 * Content of the settings screen hosted by SettingsActivity: one view per name of the ordered
 * list, one under the other.
 */
public abstract class SettingsFragment extends Fragment implements AccountListener {

    /**
     * The user's account (log in, log out, create, reset the password).
     */
    public static final String VIEW_ACCOUNT = "account";
    /**
     * Log-in through the SAML identity provider, when the application has one.
     */
    public static final String VIEW_SAML = "saml";
    /**
     * The user's analytics choice.
     */
    public static final String VIEW_ANALYTICS = "analytics";

    /**
     * Set only when the ordered list names VIEW_ACCOUNT; null otherwise, which onAccountLinked
     * checks. If the name is listed twice, it holds the last view.
     */
    private AccountSettingsView _accountView;

    /**
     * @return the names of the views to show, in order
     */
    protected abstract List<String> getOrderedViewList();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout views = new LinearLayout(getContext());
        views.setId(R.id.settings_views);
        views.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(views);
        // Views follow the list order; unknown names give no view, and a name listed twice gives
        // two views.
        for (String name : getOrderedViewList()) {
            View view = createSettingsView(name, inflater, views);
            if (view != null) {
                views.addView(view);
            }
        }
        return scrollView;
    }

    /**
     * @return the view of the name, null when the application has none such
     */
    protected View createSettingsView(String name, LayoutInflater inflater, ViewGroup parent) {
        switch (name) {
            case VIEW_ACCOUNT:
                // Inflated against the parent without attaching, so it gets LinearLayout layout
                // params; onCreateView adds it.
                _accountView = (AccountSettingsView) inflater.inflate(R.layout.settings_account_view, parent, false);
                return _accountView;
            case VIEW_SAML:
                if (!isSamlLoginEnable()) {
                    return null;
                }
                SamlConnectionView samlView = (SamlConnectionView) inflater.inflate(R.layout.settings_saml_connection_view, parent, false);
                // The fragment hears a SAML log-in and passes it on to the account view.
                samlView.setAccountListener(this);
                samlView.refreshUI();
                return samlView;
            case VIEW_ANALYTICS:
                // Built in code, so it needs no layout resource.
                return new AnalyticsSettingsView(getContext());
            default:
                return null;
        }
    }

    /**
     * The condition of SplashScreenModuleController.isSamlLoginEnable: the application's
     * certificate names an identity provider.
     */
    private boolean isSamlLoginEnable() {
        IdentityProviderData identityProvider = KioskKitController.getInstance(getContext()).getIdentityProviderData();
        // Both the provider and its entity id must be present; if either is null, the SAML view is
        // left out.
        return identityProvider != null && identityProvider.getEntityId() != null;
    }

    /**
     * Linked through the identity provider: the account view shows it.
     */
    @Override
    public void onAccountLinked() {
        // Null when the ordered list has no account view.
        if (_accountView != null) {
            _accountView.refresh();
        }
    }
}
