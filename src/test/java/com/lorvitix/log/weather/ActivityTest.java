/*
 * A shared base for the activity tests. start resets go4rideMainActivity's static state, launches
 * the activity with an optional data URI and fetches the object registered under the JavaScript
 * name ANDROID. lastScript and grant read the last evaluated script and change the app's granted
 * permissions. The fields are set only by start, so subclasses call it in each test or in @Before.
 */
package com.lorvitix.log.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its manifest's launcher entry does, and reaches its page bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<go4rideMainActivity> controller;
    protected go4rideMainActivity activity;
    protected go4rideMainActivity.JsBridge bridge;

    protected void start(Uri data) {
        // These fields are static and outlive a launch, so without this reset one start would
        // inherit the previous one's mode, page or location manager.
        go4rideMainActivity.legacyMode = false;
        go4rideMainActivity.startUrl = "file:///android_asset/prod/index.html";
        go4rideMainActivity.locationManager = null;
        // The data URI rides on the launch intent, so a test can open the app with a file; null
        // leaves the intent without data.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(data);
        // setup() takes the activity through create, start and resume until it is visible, so the
        // page load and bridge registration have already happened on return.
        controller = Robolectric.buildActivity(go4rideMainActivity.class, launch).setup();
        activity = controller.get();
        // The cast fails if the object registered as ANDROID is not a JsBridge.
        bridge = (go4rideMainActivity.JsBridge) shadowOf(go4rideMainActivity.webView).getJavascriptInterface("ANDROID");
    }

    protected String lastScript() {
        // Gives the last script passed to evaluateJavascript on the static webView, or null if
        // there was none.
        return shadowOf(go4rideMainActivity.webView).getLastEvaluatedJavascript();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }
}
