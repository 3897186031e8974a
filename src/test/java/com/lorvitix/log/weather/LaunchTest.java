/*
 * Checks the first launch: the layout's WebView is the one in the static webView field, the
 * production page loads with JavaScript on and the bridge registered, and the loader view stays
 * visible until the client reports the page finished. It also fails if either mode's index.html is
 * missing from the assets.
 */
package com.lorvitix.log.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

public class LaunchTest extends ActivityTest {
    @Test
    public void launchShowsTheProductionPageWithTheBridge() throws Exception {
        start(null);
        WebView webView = activity.findViewById(R.id.webview_bikelog);
        assertSame(go4rideMainActivity.webView, webView);
        assertEquals("file:///android_asset/prod/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        View loader = activity.findViewById(R.id.loaderbck);
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The shadow WebView never loads pages, so onPageFinished is called directly; it must hide
        // the loader.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, go4rideMainActivity.startUrl);
        assertEquals(View.GONE, loader.getVisibility());
        // open throws IOException for a missing asset, which fails the test; close releases the
        // stream.
        activity.getAssets().open("prod/index.html").close();
        activity.getAssets().open("legacy/index.html").close();
    }
}
