/*
 * Mediates between an AccountView and the StoreKit account service for log-in, log-out, sign-up
 * and password reset. Each public method starts an asynchronous service call and maps its
 * ConnectionError result to a view callback or an error message. Every callback checks _view for
 * null. Analytics go through trackAndSendAnalyticsEvent, which sends every event and also routes
 * login and logout events to their dedicated tracking calls.
 */
package com.ralvavan.afdptemplatemodule.account.view.presenter;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;

import java.util.Map;

public class AccountViewPresenterImpl implements AccountViewPresenter {
    /**
     * Both services are taken from the StoreKit factory once, in the constructor, and are visible
     * to subclasses.
     */
    protected AccountServiceInterface _accountService;
    protected ReadingHistoryService _readHistoryService;
    private AccountView _view;
    private Context _context;

    public AccountViewPresenterImpl(Context context, AccountView view) {
        _context = context;
        _view = view;
        // StoreKit must already be set up when the presenter is built, since both services are
        // fetched here.
        _accountService = StoreKit.getInstance().getKioskKitServiceFactory().getAccountService();
        _readHistoryService = StoreKit.getInstance().getKioskKitServiceFactory().getReadingHistoryService();
    }

    @Override
    public void connectUser(String login, String password) {
        // A va_login event is sent before linking, using the account as it stands then. On success
        // a second one is sent with the linked account, so a successful login records two.
        trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_login);
        _accountService.linkDeviceWithUser(login, password, new OnAccountLinkedListener() {
            @Override
            public void onAccountLinked(ConnectionError connectionError) {
                if (ConnectionError.isSuccess(connectionError)) {
                    trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_login);
                }
                if (_view != null){
                    if (ConnectionError.isSuccess(connectionError)){
                        _view.onUserConnected();
                    }
                    else {
                        _view.showError(connectionError.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void disconnectUser() {
        // When no account is linked nothing happens, and the view gets no callback.
        if (_accountService.isLinked()){
            trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_logout);
            _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
                @Override
                public void onAccountUnlinked(ConnectionError connectionError) {
                    // Reading history is cleared and the view told it is disconnected whatever the
                    // unlink result was.
                    _readHistoryService.clearReadingHistory();
                    trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_logout);
                    if (_view != null){
                        _view.onUserDisconnected();
                    }
                }
            });
        }
    }

    @Override
    public void createAccount(final String mail, final String password, Map<String, Object> parameters, boolean sendMail) {

        // va_signup is sent before the request; va_signup_success follows only when creation
        // succeeds.
        trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_signup);

        _accountService.createAccount(mail, password, parameters, true, new OnAccountCreationListener() {
            @Override
            public void onAccountCreationFinished(ConnectionError connectionError) {
                if (ConnectionError.isSuccess(connectionError)) {
                    trackAndSendAnalyticsEvent(_accountService.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_signup_success);
                } else {
                    // no account to log in with: the creation's error is shown
                    if (_view != null) {
                        _view.showError(connectionError.getMessage());
                    }
                    return;
                }
                // After creation succeeds, the device is linked with the same mail and password.
                // onAccountCreated fires only if that link also succeeds, and no va_login event is
                // sent on this path.
                _accountService.linkDeviceWithUser(mail, password, new OnAccountLinkedListener() {
                    @Override
                    public void onAccountLinked(ConnectionError connectionError) {
                        if (_view != null){
                            if (ConnectionError.isSuccess(connectionError)){
                                _view.onAccountCreated();
                            }
                            else {
                                _view.showError(connectionError.getMessage());
                            }
                        }
                    }
                });

            }
        });
    }

    @Override
    public void resetPassword(String mail) {
        _accountService.resetPassword(mail, new OnResetPasswordListener() {
            @Override
            public void onResetPassword(ConnectionError connectionError) {
                if (_view != null){
                    if (ConnectionError.isSuccess(connectionError)){
                        _view.onPasswordReset();
                    }
                    else if (connectionError.getType() == ConnectionError.ConnectionErrorType.SendMailFailedError
                            || connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError){
                        _view.showError(_context.getResources().getString(R.string.account_reset_password_mail_not_sent));
                    }else{
                        _view.showError(_context.getResources().getString(R.string.account_reset_password_mail_error));
                    }
                }
            }
        });
    }

    /**
     * account must be non-null because its crypted mail is read directly. The action is the enum
     * constant's name, e.g. va_logout gives "va_logout", under the fixed category
     * "va_account_event".
     */
    protected void trackAndSendAnalyticsEvent(Account account ,ModuleTrackingImpl.ModuleTrackingType moduleTrackingType) {

        DefaultAnalyticsEvent customEvent
                = new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID, account.getCryptedMail())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "va_account_event")
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, moduleTrackingType.name());

        // Login and logout events are passed to trackLogin or trackLogOut and then also to
        // sendEvent below, so they reach the analytics controller twice. Other types go only to
        // sendEvent.
        if (moduleTrackingType == ModuleTrackingImpl.ModuleTrackingType.va_login) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().trackLogin(customEvent);
        } else if (moduleTrackingType == ModuleTrackingImpl.ModuleTrackingType.va_logout) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().trackLogOut(customEvent);
        }

        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(customEvent);
    }
}
