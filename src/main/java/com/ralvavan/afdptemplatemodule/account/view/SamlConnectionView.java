/*
 * Runs a SAML log-in inside a WebView and hands the identity provider's response to the SAML
 * connection controller. refreshUI clears cookies, cache and the error text, asks the controller
 * for a start URL and loads it, or hides the WebView when that fails. The first finished page only
 * sets a flag. Each later one shows the overlay and injects a script that logs the first pre
 * element's contents to the console. The chrome client catches that log line, blanks the page,
 * HTML-decodes the text and passes it to connect, whose result either notifies the AccountListener
 * or shows an error. onFinishInflate must have bound the child views before refreshUI or reset is
 * called.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.Internet;

public class SamlConnectionView extends FrameLayout
{
    private WebView _webView;
    private FrameLayout _overlay;
    private SamlConnectionControllerInterface _samlConnectionController;
    /**
     * False until the first page after a refresh finishes, so that page (the start URL) is never
     * scanned for a response and only later pages are.
     */
    private boolean _urlConnectionLoaded;
    /**
     * May stay null; success is then reported to no one, and failures still show in the error
     * text.
     */
    private AccountListener _accountListener;
    private TextView _errorMessage;
    public SamlConnectionView(Context context)
    {
        this(context,null);
        init();
    }

    public SamlConnectionView(Context context, AttributeSet attrs)
    {
        this(context,attrs,-1);
        init();
    }

    public SamlConnectionView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The child views are looked up only here, so every method that touches them needs
        // inflation to have finished first.
        _webView = (WebView) findViewById(R.id.connectionWebView);
        _overlay = (FrameLayout) findViewById(R.id.overlay);
        _errorMessage = (TextView) findViewById(R.id.error_tv);

        // The log-in pages can be inspected remotely only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        _webView.setBackgroundColor(Color.WHITE);

        WebSettings webSettings = _webView.getSettings();
        // JavaScript is required for the injected console.log script that carries the response out
        // of the page, as well as for the log-in pages themselves.
        webSettings.setJavaScriptEnabled(true);

        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The SAML response is read back from the page through a console log on line 1
                if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG && consoleMessage.lineNumber() == 1) {
                    // Blanking the page takes the raw response page off screen before it is parsed
                    // and sent on.
                    _webView.loadUrl("about:blank");

                    parseResponse(consoleMessage.message());

                }
                // Every console message hides the overlay, whether or not it was the response, and
                // returning true marks the message as handled.
                _overlay.setVisibility(INVISIBLE);
                return true;
            }
        });

        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Example: the start URL finishes and only sets the flag; after the user submits,
                // the next page finishes and is scanned for a pre element.
                if (_urlConnectionLoaded){
                    _overlay.setVisibility(VISIBLE);
                    view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                }
                else{
                    _urlConnectionLoaded = true;
                }
            }
        });
    }

    private void init()
    {
        _urlConnectionLoaded = false;
        _samlConnectionController = ModuleKiosk.getInstance().getStoreKitControllerFactory().getSAMLConnectionController();
    }
    public void refreshUI(){
        // Cleared before reloading so the fresh start page is again skipped rather than scanned.
        _urlConnectionLoaded = false;
        reset();
        loadWebView();
    }

    private void loadWebView(){
        _samlConnectionController.getDataToInitiateConnection(new SamlConnectionControllerInterface.SamlConnectionControllerListener() {
            @Override
            public void onDataReceived(String data, ConnectionError connectionError)
            {
                // A null error counts as a failure, like an error of any type other than NoError
                // or a missing internet connection.
                if (data == null
                        || connectionError == null
                        || connectionError.getType() != ConnectionError.ConnectionErrorType.NoError
                        || !Internet.checkInternetConnection(getContext())){
                    displayNoContentView();
                }
                else{
                    // Visibility is restored because an earlier failure may have set the WebView
                    // to GONE.
                    _webView.setVisibility(VISIBLE);
                    _webView.loadUrl(data);
                }
            }
        });
    }

    /**
     * Only hides the WebView; the error text and overlay are left as they are.
     */
    public void displayNoContentView(){
        _webView.setVisibility(GONE);
    }

    private void parseResponse(String data)
    {
        String stringData = null;
        // innerHTML escapes the response text, so it is decoded back. For example "&lt;a&gt;"
        // becomes "<a>". The two-argument form exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            stringData = Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            stringData = Html.fromHtml(data).toString();
        }

        _samlConnectionController.connect(stringData, new SamlConnectionControllerInterface.AccountConnectionControllerListener() {
            @Override
            public void onConnectionSucceeded(ConnectionError connectionError) {
                if (_accountListener != null) {
                    _accountListener.onAccountLinked();
                }
            }

            @Override
            public void onConnectionFailed(ConnectionError connectionError) {
                // A non-empty message from the service is shown as is; otherwise the generic
                // log-in error string is used.
                if (connectionError != null && !TextUtils.isEmpty(connectionError.getMessage())){
                    _errorMessage.setText(connectionError.getMessage());
                }
                else{
                    _errorMessage.setText(getContext().getString(R.string.login_generic_error));
                }
                _errorMessage.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Clears the disk cache and history, turns off saving of form data and passwords, then removes
     * all cookies. API 22+ uses removeAllCookies plus flush. Older releases wrap the removal in a
     * CookieSyncManager start/stop/sync cycle so it reaches storage.
     */
    private void clearCookiesAndCache()
    {
        // clear cookies
        _webView.clearCache(true);
        _webView.clearHistory();
        WebSettings webSettings = _webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Leaves the flag and the loaded page untouched; refreshUI resets the flag itself before
     * calling this.
     */
    public void reset(){
        clearCookiesAndCache();
        resetErrorMessage();
        _overlay.setVisibility(INVISIBLE);
    }

    public void resetErrorMessage(){
        _errorMessage.setText("");
        _errorMessage.setVisibility(INVISIBLE);
    }

    /**
     * Only successful links are reported through this listener; passing null turns reporting off.
     */
    public void setAccountListener(AccountListener l){
        _accountListener = l;
    }
}
