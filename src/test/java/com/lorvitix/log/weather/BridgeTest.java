/*
 * Tests go4rideMainActivity's page-facing behaviour after a plain launch: its WebViewClient
 * serving pages from assets and handling SSL errors, and JsBridge methods for saving routes,
 * switching modes, opening links, finishing and toggling the system UI. Requests go straight to
 * shouldInterceptRequest, and results are read from Robolectric shadows, so nothing touches the
 * network.
 */
package com.lorvitix.log.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class BridgeTest extends ActivityTest {
    @Before
    public void setUp() {
        start(null);
    }

    /**
     * Builds a main-frame GET with no headers for the URL and returns the client's answer; null
     * means the WebView handles the request itself.
     */
    private WebResourceResponse request(String url) {
        WebViewClient client = shadowOf(go4rideMainActivity.webView).getWebViewClient();
        return client.shouldInterceptRequest(go4rideMainActivity.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    @Test
    public void pageFilesAreServedFromTheAssetsOfTheMode() throws Exception {
        // In production mode, app.loc/prod/index.html is answered from assets as text/html
        // containing the page's APP script.
        WebResourceResponse page = request("http://app.loc/prod/index.html");
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes()).contains("var APP"));
        // prod/app.js must give null, so the WebView loads it without interception.
        assertNull(request("http://app.loc/prod/app.js"));

        // After the switch to legacy, index.html at the root is served, and the prod path is no
        // longer intercepted.
        bridge.legacyMode();
        assertTrue(new String(request("http://app.loc/index.html").getData().readAllBytes()).contains("var APP"));
        assertNull(request("http://app.loc/prod/index.html"));
    }

    @Test
    public void sslErrorShowsTheUrlAndCancels() {
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() { cancelled[0] = true; }
        };
        // The certificate is null; only the URL is expected in the message.
        shadowOf(go4rideMainActivity.webView).getWebViewClient().onReceivedSslError(go4rideMainActivity.webView,
                handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.org/"));
        assertEquals("SSL Error in connection to https://example.org/", ShadowToast.getTextOfLatestToast());
        // The handler must be cancelled, so the page load does not go ahead past the error.
        assertTrue(cancelled[0]);
    }

    @Test
    public void routesAreSavedLoadedAndDeleted() {
        // Loading gives the content with a newline after every line, so "a\nb" comes back as
        // "a\nb\n"; a deleted route loads as "error".
        assertEquals("saved", bridge.saveFile("r1", "a\nb"));
        assertEquals("a\nb\n", bridge.loadFile("r1"));
        bridge.deleteFile("r1");
        assertEquals("error", bridge.loadFile("r1"));

        // The legacy route methods keep the same contract: "saved", a trailing newline on load,
        // and "error" after delete.
        assertEquals("saved", bridge.legacySaveRoute("r2", "c"));
        assertEquals("c\n", bridge.legacyLoadRoute("r2"));
        bridge.legacyDeleteRoute("r2");
        assertEquals("error", bridge.legacyLoadRoute("r2"));
    }

    @Test
    public void modesLoadTheirPages() {
        // Each mode loads its own page from assets: legacy/index.html, then prod/index.html.
        bridge.legacyMode();
        assertEquals("file:///android_asset/legacy/index.html", shadowOf(go4rideMainActivity.webView).getLastLoadedUrl());
        bridge.productionMode();
        assertEquals("file:///android_asset/prod/index.html", shadowOf(go4rideMainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void linksOpenInANewTaskButOAuth() {
        // An ordinary link is opened as ACTION_VIEW in a new task.
        bridge.openLink("https://example.org/map");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/map", link.getDataString());
        assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // This OAuth authorize URL must open without FLAG_ACTIVITY_NEW_TASK.
        bridge.openLink("https://example.org/oauth/authorize");
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void hideAppFinishes() {
        assertFalse(activity.isFinishing());
        // hideApp must finish the activity, not just move it to the back.
        bridge.hideApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemUiIsHiddenAndShown() {
        bridge.hideSystemUI();
        // Hiding sets exactly these three flags, status and navigation bars hidden in sticky
        // immersive mode; showing sets SYSTEM_UI_FLAG_VISIBLE, which clears them all.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, go4rideMainActivity.webView.getSystemUiVisibility());
        bridge.showSystemUI();
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, go4rideMainActivity.webView.getSystemUiVisibility());
    }
}
