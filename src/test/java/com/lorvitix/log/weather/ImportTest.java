/*
 * Tests how GPX files reach the page: picked through a chooser, shared to the running activity or
 * given at launch, along with OAuth redirects and the back key. Imports are read on a worker
 * thread, so awaitImport waits for that thread and then drains the main looper, making sure the
 * posted script has run before lastScript is checked.
 */
package com.lorvitix.log.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class ImportTest extends ActivityTest {
    /**
     * The script expected for lake.gpx: quotes and slashes escaped by JSONObject.quote, and a
     * final \n added by the line reader.
     */
    private static final String IMPORTED = "APP.importGPX(\"<gpx name=\\\"Lake\\\">\\n<trk\\/>\\n<\\/gpx>\\n\");";

    private Uri gpxFile() throws Exception {
        File file = new File(app.getCacheDir(), "lake.gpx");
        // The file has no trailing newline, so the import must add one.
        Files.writeString(file.toPath(), "<gpx name=\"Lake\">\n<trk/>\n</gpx>");
        return Uri.fromFile(file);
    }

    private void awaitImport() throws Exception {
        // This waits for the import only if it was queued on AsyncTask's serial executor, which
        // runs tasks one at a time, in order; idle() then runs the evaluateJavascript posted to
        // the UI thread.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.execute(latch::countDown);
        latch.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFileIsImportedIntoThePage() throws Exception {
        start(null);
        // Without the read permission, the next activity started for result carries request code
        // 0, not the picker's 123.
        bridge.selectFile("false");
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.selectFile("false");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Once read access is granted, a chooser is started under request code 123, the code
        // onActivityResult is fed below.
        assertEquals(123, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        activity.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(gpxFile()));
        awaitImport();
        assertEquals(IMPORTED, lastScript());

        // An unreadable file makes the read fail, so only the loader is hidden.
        activity.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///missing.gpx")));
        awaitImport();
        assertEquals("APP.Loader.hide();", lastScript());

        // A cancelled pick hides the loader at once, with no await needed because no read runs.
        bridge.selectFile("false");
        activity.onActivityResult(123, Activity.RESULT_CANCELED, null);
        assertEquals("APP.Loader.hide();", lastScript());
    }

    @Test
    public void sharedFileIsImported() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        start(null);
        // A file shared to the running activity only asks the page to open its importer; the file
        // is read when the page calls selectFile("true").
        controller.newIntent(new Intent(Intent.ACTION_VIEW, gpxFile()));
        assertEquals("APP.launchGPXImporter()", lastScript());
        bridge.selectFile("true");
        awaitImport();
        assertEquals(IMPORTED, lastScript());
    }

    @Test
    public void launchFileIsReadForThePage() throws Exception {
        start(gpxFile());
        // A readable launch file comes back with a trailing newline; an unreadable one gives
        // "no-gpx".
        assertEquals("<gpx name=\"Lake\">\n<trk/>\n</gpx>\n", bridge.getImportedGPX());
        start(Uri.parse("file:///missing.gpx"));
        assertEquals("no-gpx", bridge.getImportedGPX());
    }

    @Test
    public void oauthCodeIsRegistered() {
        start(null);
        // %22 decodes to a quote, which must arrive escaped in the script; the redirect's data
        // must be cleared once it has been handled.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("weatherlog://oauth?code=a%22b"));
        controller.newIntent(redirect);
        assertEquals("APP.Strava.register({code:\"a\\\"b\"});", lastScript());
        assertNull(redirect.getData());

        // In legacy mode the code goes in as a bare string instead of a {code:...} object.
        go4rideMainActivity.legacyMode = true;
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weatherlog://oauth?code=a%22b")));
        assertEquals("APP.Strava.register(\"a\\\"b\");", lastScript());
    }

    @Test
    public void backKeyGoesToThePage() {
        start(null);
        // The back key is passed to the page, and onKeyDown returns false while the activity keeps
        // running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("APP.onDeviceBackButton();", lastScript());
        assertFalse(activity.isFinishing());
    }
}
