/*
 * Tests the settings activity under Robolectric against local kiosk and identity-provider servers
 * that are started once for the whole class. Before each test, setUp points the SAML controller
 * and the app at those servers and builds a fresh activity, and tearDown clears both URLs again.
 * The account form is driven through type, then tap with a condition that is passed to await, and
 * logIn joins these steps and reads the message text view. The nested Browser fetches the web
 * view's pages over real HTTP and calls the shadow's WebViewClient and WebChromeClient. The app's
 * clients then see page finishes and console messages without a real browser engine.
 */
package com.ralvavan.afdptemplatenextgen.settings;

import static com.ralvavan.testutils.KioskApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.SamlConnectionView;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionController;
import com.ralvavan.afdptemplatemodule.settings.view.AccountSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity.NextGenSettingsActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.model.UserData;
import com.ralvavan.testutils.KioskApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.idp.IdentityProviderServer;
import stubs.kiosk.KioskServer;

/**
 * The settings screen opened from the home's drawer: its views, the account (against the
 * kiosk-server stand-in), the SAML log-in (against the identity-provider stand-in) and the
 * analytics switch.
 */
@RunWith(RobolectricTestRunner.class)
public class NextGenSettingsActivityTest {

    /**
     * Shared by every test and stopped only in stopServers, so each test sees the server's data as
     * earlier tests left it.
     */
    private static KioskServer sServer;
    private static IdentityProviderServer sIdentityProvider;

    /**
     * The account view is the first child of the settings container, and every form lookup below
     * goes through it.
     */
    private NextGenSettingsActivity _settings;
    private AccountSettingsView _account;

    @BeforeClass
    public static void startServers() throws Exception {
        sServer = KioskServer.start();
        sIdentityProvider = IdentityProviderServer.start();
    }

    @AfterClass
    public static void stopServers() {
        sServer.stop();
        sIdentityProvider.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, because the SAML web view has already loaded a URL by
        // the end of setup; samlLogIn reads that URL without loading anything itself.
        SamlConnectionController.setIdentityProviderUrl(sIdentityProvider.getUrl());
        KioskApp.start(sServer.getUrl());
        Intent settings = new Intent(ModuleKiosk.getInstance().getApplicationContext(), NextGenSettingsActivity.class)
                .putExtra("EXTRA_ACTIVITY_TITLE", "Settings");
        // setup() takes the activity through create, start and resume, so its views exist when the
        // next line reads them.
        _settings = Robolectric.buildActivity(NextGenSettingsActivity.class, settings).setup().get();
        // The cast relies on the account view coming first; the first test checks the order of the
        // other two children.
        _account = (AccountSettingsView) views().getChildAt(0);
    }

    @After
    public void tearDown() {
        // Clearing both global URLs keeps later test classes from reaching a server this class has
        // stopped.
        ConnectionGlobals.setServerUrl(null);
        SamlConnectionController.setIdentityProviderUrl(null);
    }

    @Test
    public void showsTheAccountTheSamlLogInAndTheAnalyticsSwitchInOrder() {
        ViewGroup views = views();
        // The container holds account, SAML and analytics views, at indices 0, 1 and 2.
        assertEquals(3, views.getChildCount());
        assertTrue(views.getChildAt(1) instanceof SamlConnectionView);
        assertTrue(views.getChildAt(2) instanceof AnalyticsSettingsView);
        assertEquals(_settings.getString(R.string.account_not_connected), text(R.id.account_status_textView));
    }

    @Test
    public void logInBringsTheAccountsRights_logOutDropsThem() throws Exception {
        // The rights checked next (issues 401 and 402, title sport) are the ones the server gives
        // this account.
        logIn("reader@example.com", "reader-secret");
        assertEquals(_settings.getString(R.string.account_connected), text(R.id.account_status_textView));
        assertTrue(userData().getAcquiredIssueIds().containsAll(Arrays.asList("issue-401", "issue-402")));
        assertTrue(userData().getAcquiredTitleIds().contains("title-sport"));

        // The wait needs both the unlinked user data and a shown login button, so the status text
        // is read only after the view has switched back.
        tap(R.id.account_logout_button, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !userData().isLinked() && _account.findViewById(R.id.account_login_button).isShown();
            }
        });
        assertEquals(_settings.getString(R.string.account_not_connected), text(R.id.account_status_textView));
        assertFalse(userData().getAcquiredIssueIds().contains("issue-401"));
    }

    @Test
    public void logInShowsTheServerErrors() throws Exception {
        // A wrong password yields the log-in error and an empty one the missing-fields error.
        // Because type hides the message first, the second call does not end early on the first
        // error.
        assertEquals(_settings.getString(R.string.connection_error_login), logIn("reader@example.com", "wrong"));
        assertEquals(_settings.getString(R.string.connection_error_missing_fields), logIn("reader@example.com", ""));
        assertFalse(userData().isLinked());
    }

    @Test
    public void aNewAccountCanLogInAgain() throws Exception {
        type("new.reader@example.com", "new-secret");
        // Creating the account links it at once. The log-out and the new log-in afterwards show
        // that the server kept the account with its password.
        tap(R.id.account_create_button, linked());
        tap(R.id.account_logout_button, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !userData().isLinked();
            }
        });

        logIn("new.reader@example.com", "new-secret");
        assertTrue(userData().isLinked());
    }

    @Test
    public void creatingAnAccountThatExistsShowsWhy_andLogsNobodyIn() throws Exception {
        type("reader@example.com", "reader-secret");
        // tap returns the message text once message() sees it visible, so the result is the
        // server's reason.
        assertEquals(_settings.getString(R.string.connection_error_login_used), tap(R.id.account_create_button, message()));
        assertFalse(userData().isLinked());
    }

    @Test
    public void resetPasswordTellsWhetherTheMailGoes() throws Exception {
        // The reset uses only the mail: an unknown address gives the mail error, a known one the
        // sent message.
        type("nobody@example.com", "");
        assertEquals(_settings.getString(R.string.account_reset_password_mail_error), tap(R.id.account_reset_button, message()));
        type("reader@example.com", "");
        assertEquals(_settings.getString(R.string.account_reset_password_mail_sent), tap(R.id.account_reset_button, message()));
    }

    @Test
    public void samlLogInThroughTheIdentityProvidersForm() throws Exception {
        WebView webView = _settings.findViewById(R.id.connectionWebView);
        Browser browser = new Browser(webView);
        // Starts from the URL the SAML view loaded during setup and posts the form with the typed
        // user name and password plus the page's hidden fields.
        browser.load(shadowOf(webView).getLastLoadedUrl(), null);
        browser.submit("username", "jdoe", "password", "idp-secret");
        // Self-submitting pages are followed inside load, so by this point the browser has
        // finished the exchange; await then waits for the app to mark the user linked.
        await(linked());

        assertEquals(_settings.getString(R.string.account_connected), text(R.id.account_status_textView));
        assertTrue(userData().getAcquiredIssueIds().contains("issue-501"));
    }

    @Test
    public void analyticsSwitchStopsAndRestartsTheEvents_andIsKept() {
        Switch analytics = _settings.findViewById(R.id.analytics_settings_switch);
        assertTrue(analytics.isChecked());

        analytics.setChecked(false);
        // With the switch off, sending a view writes no INFO record under the Analytics tag.
        assertEquals(0, analyticsRecordsAfterAView());
        assertFalse(ModuleKiosk.getInstance().getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable());
        // A newly built view reads the stored preference, which shows the off state is kept beyond
        // this view.
        assertFalse(((Switch) new AnalyticsSettingsView(_settings).findViewById(R.id.analytics_settings_switch)).isChecked());

        analytics.setChecked(true);
        assertEquals(1, analyticsRecordsAfterAView());
        assertTrue(ModuleKiosk.getInstance().getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable());
    }

    /**
     * Clears the shadow log, sends one view event and counts only INFO entries under the Analytics
     * tag, so the result is 1 when analytics runs and 0 when it is off.
     */
    private int analyticsRecordsAfterAView() {
        ShadowLog.clear();
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("settings");
        int records = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            records += item.type == Log.INFO ? 1 : 0;
        }
        return records;
    }

    /**
     * Logs in with the form and waits for the answer.
     *
     * @return the error shown, or null
     */
    private String logIn(String mail, String password) throws Exception {
        // Waits until either the account is linked or a message is visible. The result is the
        // message text only if a message shows, otherwise null; for example, a good password gives
        // null.
        type(mail, password);
        tap(R.id.account_login_button, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return linked().call() || message().call();
            }
        });
        return message().call() ? text(R.id.account_message_textView) : null;
    }

    private void type(String mail, String password) {
        ((EditText) _account.findViewById(R.id.account_mail_editText)).setText(mail);
        ((EditText) _account.findViewById(R.id.account_password_editText)).setText(password);
        _account.findViewById(R.id.account_message_textView).setVisibility(View.GONE);
    }

    /**
     * Returns the message text whether or not it is visible, so callers pass a condition that
     * makes the text meaningful.
     */
    private String tap(int button, Callable<Boolean> until) throws Exception {
        _account.findViewById(button).performClick();
        await(until);
        return text(R.id.account_message_textView);
    }

    /**
     * Both conditions are needed: linked user data alone could be true before the view shows the
     * log-out button.
     */
    private Callable<Boolean> linked() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userData().isLinked() && _account.findViewById(R.id.account_logout_button).isShown();
            }
        };
    }

    private Callable<Boolean> message() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _account.findViewById(R.id.account_message_textView).getVisibility() == View.VISIBLE;
            }
        };
    }

    private String text(int id) {
        return ((TextView) _account.findViewById(id)).getText().toString();
    }

    private ViewGroup views() {
        return _settings.findViewById(R.id.settings_views);
    }

    /**
     * Reads the user data from the ConnectionManager instance each time, so every check sees its
     * current state.
     */
    private UserData userData() {
        return ConnectionManager.getInstance(_settings).getUserData();
    }

    /**
     * Plays the browser behind the web view: loads its pages over HTTP, tells its client when
     * each is finished, submits forms (those that submit themselves on load too) and runs its
     * script that logs the page's first pre.
     */
    private static class Browser {
        /**
         * _url is the base for relative form actions, and _page is the body that submit parses.
         */
        private final WebView _view;
        private String _url;
        private String _page;

        Browser(WebView view) {
            _view = view;
        }

        /**
         * A null form means a plain GET; otherwise setDoOutput makes HttpURLConnection send the
         * body as a POST.
         */
        void load(String url, String form) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(page);
            }
            // Both fields are updated before the client callbacks run, because a self-submit below
            // parses this page and resolves against this URL.
            _url = url;
            _page = page.toString("UTF-8");
            // The web view is on the page (the shadow records it as loaded) when it is finished.
            _view.loadUrl(url);
            // The app's client may react by loading a javascript: URL, which the next line reads
            // back from the shadow.
            shadowOf(_view).getWebViewClient().onPageFinished(_view, url);
            String script = shadowOf(_view).getLastLoadedUrl();
            // Plays the app's console.log script: the first pre's content comes back as a LOG
            // message, or an ERROR message if the page has none. The lazy match stops at the first
            // closing pre and does not cross line breaks.
            if (script.startsWith("javascript:console.log(")) {
                Matcher pre = Pattern.compile("<pre>(.*?)</pre>").matcher(_page);
                shadowOf(_view).getWebChromeClient().onConsoleMessage(pre.find()
                        ? new ConsoleMessage(pre.group(1), url, 1, ConsoleMessage.MessageLevel.LOG)
                        : new ConsoleMessage("TypeError: no pre", url, 1, ConsoleMessage.MessageLevel.ERROR));
            }
            // Pages that submit their form on load are posted straight away. Since submit calls
            // load, a chain of such pages is followed recursively.
            if (_page.contains("onload=\"document.forms[0].submit()\"")) {
                submit();
            }
        }

        /**
         * Submits the page's form with its hidden fields and the typed ones (name, value...).
         */
        void submit(String... typed) throws Exception {
            // The TreeMap sorts fields by name, so the body order is fixed, and a typed field
            // replaces a hidden field of the same name.
            Map<String, String> fields = new TreeMap<>();
            // Matches only inputs whose attributes appear in the order type, name, value.
            Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(_page);
            while (hidden.find()) {
                fields.put(hidden.group(1), hidden.group(2));
            }
            // Typed values come in name and value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException on the missing value.
            for (int i = 0; i < typed.length; i += 2) {
                fields.put(typed[i], typed[i + 1]);
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Only values are URL-encoded. For example, username jdoe and password idp-secret
                // with no hidden fields give password=idp-secret&username=jdoe.
                form.append(form.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(_page);
            // Fails the test if the page has no post form, then resolves the action against the
            // page URL so relative actions work.
            assertTrue(action.find());
            load(new URL(new URL(_url), action.group(1)).toString(), form.toString());
        }
    }
}
