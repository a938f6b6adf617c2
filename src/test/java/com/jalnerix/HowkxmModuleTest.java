package com.jalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorberio.knowhow.sdk.api.Dorberio;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import host.ReactHost;
import host.ReactHost.Outcome;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.DorberioServer;

@RunWith(RobolectricTestRunner.class)
public class HowkxmModuleTest {

    /**
     * Shared by every test: pings and customers keep growing across tests, so assertions read the
     * last entry or compare sizes, never absolute counts.
     */
    private static DorberioServer server;
    private HowkxmModule module;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DorberioServer("app-7");
        server.addCampaign("c1", "https://survey.example/s/1", "#336699");
        server.addCampaign("c2", "https://survey.example/s/2?lang=zh", null);
        System.setProperty("dorberio.domain", server.url("/sdk/v1/"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        // Android forwards Settings.System's read of ANDROID_ID to Settings.Secure; Robolectric keeps
        // the two apart, so the id is put where Dorberio reads it.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id-1");
        module = create(ReactHost.context(true));
        Outcome outcome = new Outcome();
        module.initializeSDK("app-7", outcome.promise());
        assertEquals(true, outcome.value());
    }

    private static HowkxmModule create(ReactApplicationContext context) {
        // Takes the first module the package creates and assumes it is a HowkxmModule.
        return (HowkxmModule) new HowkxmPackage().createNativeModules(context).get(0);
    }

    private static WebView shownWebView(Dialog dialog) {
        // Expects the WebView to be the first child of the dialog's content view.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Outcome show(String launchId) {
        Outcome outcome = new Outcome();
        module.show(JavaOnlyMap.of("launchId", launchId, "uid", "u1"), outcome.promise());
        // Runs the tasks queued on the main looper, so any dialog that show opens exists before
        // the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void initializeSDKPingsForAToken() {
        // The ping sent from setUp carries the ANDROID_ID written there.
        assertEquals("android-id-1", server.pings.get(server.pings.size() - 1));
    }

    @Test
    public void initializeSDKWithoutAnActivityRejects() {
        int pings = server.pings.size();
        Outcome outcome = new Outcome();
        create(ReactHost.context(false)).initializeSDK("app-7", outcome.promise());
        assertEquals("reactContext 为空不能初始化", outcome.rejection());
        // An unchanged ping count shows that a rejected initialization sent no ping.
        assertEquals(pings, server.pings.size());
    }

    @Test
    public void identifySendsTheCustomerOnlyWithAUid() throws Exception {
        module.identify(JavaOnlyMap.of("uid", "u1", "userName", "Li", "phone", "139", "email", null,
                "extra", JavaOnlyMap.of("level", "gold")));
        JSONObject customer = server.customers.get("u1");
        assertEquals("Li", customer.getString("customerName"));
        assertEquals("139", customer.getString("customerMobile"));
        assertFalse(customer.has("customerEmail"));
        assertEquals("gold", customer.getJSONObject("customerAttrValues").getString("level"));

        int known = server.customers.size();
        module.identify(JavaOnlyMap.of("userName", "Nobody"));
        assertEquals(known, server.customers.size());
    }

    @Test
    public void checkIsTrueOnlyForAKnownCampaign() {
        Outcome known = new Outcome();
        module.check(JavaOnlyMap.of("launchId", "c1", "uid", "u1", "extra", JavaOnlyMap.of("k", "v")), known.promise());
        assertEquals(true, known.value());
        Outcome unknown = new Outcome();
        module.check(JavaOnlyMap.of("launchId", "c9", "uid", "u1"), unknown.promise());
        assertEquals(false, unknown.value());
    }

    @Test
    public void showOpensTheCampaignsPageOverItsBackground() {
        assertNull(show("c1").value());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = shownWebView(dialog);
        // The module appends closeable=1 to the campaign's URL, and the background comes from the
        // colorScheme's background value.
        assertEquals("https://survey.example/s/1?closeable=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Color.parseColor("#336699"), shadowOf(webView).getBackgroundColor());
    }

    @Test
    public void showOpensNoDialogWithoutABackgroundOrACampaign() {
        show("c2");
        show("c9");
        // c2 gets no colour setting and c9 is refused, so neither call opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void previewAddsItsParametersToTheUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dorberio.preview("https://survey.example/p?x=1", "#ffffff", activity);
        // The URL already has a query, so the parameters join with "&". The next URL has none, so
        // they start with "?".
        assertEquals("https://survey.example/p?x=1&mode=preview&closeable=1",
                shadowOf(shownWebView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        Dorberio.preview("https://survey.example/p", "#ffffff", activity);
        assertEquals("https://survey.example/p?mode=preview&closeable=1",
                shadowOf(shownWebView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
    }
}
