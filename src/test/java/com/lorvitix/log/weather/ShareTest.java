/*
 * Tests sharing GPX routes through a chooser. setUp registers a fake map app that takes
 * application/gpx for VIEW and SEND, mounts external storage and grants write access before the
 * activity starts. Each chosen intent is taken from the started chooser's EXTRA_INTENT, and its
 * file is read back through the content resolver to check what was written.
 */
package com.lorvitix.log.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;

public class ShareTest extends ActivityTest {
    private static final String GPX = "<gpx>\n<trk/>\n</gpx>\n";

    private final ComponentName viewer = new ComponentName("org.example.maps", "org.example.maps.Open");

    @Before
    public void setUp() throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/gpx");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // shareRoute depends on mounted external storage, which the last checks in the share test
        // take away.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(null);
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    private Intent chosen() {
        // The started activity is the chooser; the intent offered to the user sits in its
        // EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void shareRouteOffersTheGpxFileToOtherApps() throws Exception {
        // The route name becomes the file name under Download with .gpx added, and its space
        // appears as %20 in the URI.
        assertEquals("ok", bridge.shareRoute("r", "Lake loop", GPX));
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.lorvitix.log.weather.fileprovider/Download/Lake%20loop.gpx", send.getDataString());
        assertEquals(GPX, read(send.getData()));

        // With activity checks on, starting an intent nothing resolves throws, and the share must
        // report "no-activity" whether or not the viewer is registered.
        shadowOf(app).checkActivities(true);
        assertEquals("no-activity", bridge.shareRoute("r", "Lake loop", GPX));
        shadowOf(app.getPackageManager()).removeActivity(viewer);
        assertEquals("no-activity", bridge.shareRoute("r", "Lake loop", GPX));
        // With storage unmounted, the share gives "error".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("error", bridge.shareRoute("r", "Lake loop", GPX));
        // Storage is still unmounted here, so "no-permissions" shows the permission is checked
        // before the storage state.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("no-permissions", bridge.shareRoute("r", "Lake loop", GPX));
    }

    @Test
    public void storedRoutesAreOpenedOrSent() throws Exception {
        // A route that was never saved gives "error".
        assertEquals("error", bridge.legacyShareRoute("never", "Never", "open"));
        bridge.legacySaveRoute("route1", GPX);

        // "open" sends ACTION_VIEW with read-URI permission granted, so the viewer can read the
        // file.
        assertEquals("ok", bridge.legacyShareRoute("route1", "Hills", "open"));
        Intent open = chosen();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(GPX, read(open.getData()));

        // "send" puts the file in EXTRA_STREAM of an ACTION_SEND instead.
        assertEquals("ok", bridge.legacyShareRoute("route1", "Hills", "send"));
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(GPX, read(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));

        shadowOf(app).checkActivities(true);
        // With activity checks on, opening reports "no-open-activity".
        assertEquals("no-open-activity", bridge.legacyShareRoute("route1", "Hills", "open"));
    }
}
