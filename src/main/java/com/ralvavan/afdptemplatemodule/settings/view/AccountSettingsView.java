/*
 * Shows whether the device is linked to an account and offers the forms to change that. Inflation
 * wires the four buttons to a presenter made on first use. The presenter answers through the
 * AccountView callbacks, which either show a message or call refresh. refresh reads the link state
 * from StoreKit and shows either the log-in form or the log-out button. A listener set by the host
 * is told when a log-in or an account creation succeeds.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountView;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountViewPresenter;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountViewPresenterImpl;
import com.ralvavan.storekit.StoreKit;

import java.util.HashMap;

/**
 * The settings entry of the user's account (layout settings_account_view): log in with an e-mail
 * address and a password, create an account, ask for a new password, log out.
 */
public class AccountSettingsView extends LinearLayout implements AccountView {

    /**
     * Null until the first button click; presenter() creates it then and reuses it for all later
     * clicks.
     */
    private AccountViewPresenter _presenter;
    /**
     * Optional: when no host sets it, onLinked only updates this view.
     */
    private AccountListener _accountListener;
    private TextView _status;
    private EditText _mail;
    private EditText _password;
    private TextView _message;

    public AccountSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation is over, so they are looked up here and not in
        // the constructor.
        _status = findViewById(R.id.account_status_textView);
        _mail = findViewById(R.id.account_mail_editText);
        _password = findViewById(R.id.account_password_editText);
        _message = findViewById(R.id.account_message_textView);
        findViewById(R.id.account_login_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed by text(); empty fields go on as empty strings, and
                // checking them is left to the presenter.
                presenter().connectUser(text(_mail), text(_password));
            }
        });
        findViewById(R.id.account_create_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same trimmed fields as the log-in, with a new empty map made on each
                // click.
                presenter().createAccount(text(_mail), text(_password), new HashMap<String, Object>(), true);
            }
        });
        findViewById(R.id.account_reset_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mail is sent; success comes back as onPasswordReset, which shows a
                // message and leaves the form as it is.
                presenter().resetPassword(text(_mail));
            }
        });
        findViewById(R.id.account_logout_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().disconnectUser();
            }
        });
    }

    /**
     * Shown once the kit's services are set up (the splash inflates the view before).
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshing on attach makes the form match the account state each time the view appears,
        // not only when it was inflated.
        refresh();
    }

    private AccountViewPresenter presenter() {
        if (_presenter == null) {
            _presenter = new AccountViewPresenterImpl(getContext(), this);
        }
        return _presenter;
    }

    public void setAccountListener(AccountListener accountListener) {
        _accountListener = accountListener;
    }

    /**
     * Shows the log-in form or, once the device is linked to an account, the log-out button.
     */
    public void refresh() {
        // StoreKit is asked each time instead of keeping a flag, so links made elsewhere, such as
        // through the SAML view, show up on the next refresh.
        boolean linked = StoreKit.getInstance().getKioskKitServiceFactory().getAccountService().isLinked();
        _status.setText(linked ? R.string.account_connected : R.string.account_not_connected);
        // A single value drives the whole form: linked gives GONE to the form and VISIBLE to
        // log-out, unlinked the reverse, so exactly one of the two is shown.
        int form = linked ? GONE : VISIBLE;
        _mail.setVisibility(form);
        _password.setVisibility(form);
        findViewById(R.id.account_login_button).setVisibility(form);
        findViewById(R.id.account_create_button).setVisibility(form);
        findViewById(R.id.account_reset_button).setVisibility(form);
        findViewById(R.id.account_logout_button).setVisibility(linked ? VISIBLE : GONE);
    }

    @Override
    public void onUserConnected() {
        onLinked();
    }

    @Override
    public void onAccountCreated() {
        onLinked();
    }

    private void onLinked() {
        // The password is cleared so it does not stay in the field once the form is hidden; the
        // mail is kept.
        _password.setText("");
        _message.setVisibility(GONE);
        refresh();
        if (_accountListener != null) {
            // SettingsFragment reacts by refreshing its account view; the splash reacts by opening
            // the home.
            _accountListener.onAccountLinked();
        }
    }

    @Override
    public void onUserDisconnected() {
        // Log-out is not passed to the listener; only linking is reported.
        _message.setVisibility(GONE);
        refresh();
    }

    @Override
    public void onPasswordReset() {
        showMessage(getContext().getString(R.string.account_reset_password_mail_sent));
    }

    @Override
    public void showError(String message) {
        showMessage(message);
    }

    private void showMessage(String message) {
        // The success notice and the errors share this one text view: the last message wins and
        // stays until a link or a log-out hides it.
        _message.setText(message);
        _message.setVisibility(VISIBLE);
    }

    private static String text(EditText editText) {
        // Trimmed so that spaces around the mail or the password never reach the presenter.
        return editText.getText().toString().trim();
    }
}
