/*
 * Tests the permission answers and location that go4rideMainActivity keeps for the page through
 * JsBridge. Permission results become a JSON map holding 9 or -1 for each of read, write and
 * location, whether they come from the system or from PermissionResultTask. getLocation reports
 * the last known fix, then live updates while the listener runs, and nothing new after a pause.
 */
package com.lorvitix.log.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import compat.PermissionResultTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionsLocationTest extends ActivityTest {
    @Test
    public void permissionAnswersAreStoredForThePage() {
        start(null);
        bridge.askForPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // askForPermissions requests activity.permissions, in that order, under code 0.
        assertEquals(0, request.requestCode);
        assertArrayEquals(activity.permissions, request.requestedPermissions);

        // Results are matched by index: granted, denied, granted for read, write and location
        // gives 9, -1, 9.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("{\"read\":9,\"write\":-1,\"location\":9}", bridge.getPermissionsStatus());
        // An empty result replaces the stored map instead of merging into it, leaving {}.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("{}", bridge.getPermissionsStatus());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With only write granted, the task reads the real grant state, and the map follows it.
        new PermissionResultTask(activity.permissions, activity, 0).run();
        assertEquals("{\"read\":-1,\"write\":9,\"location\":-1}", bridge.getPermissionsStatus());

        // 0x10000 sets bit 16, outside the lower 16 bits, so validation must throw.
        assertThrows(IllegalArgumentException.class, () -> activity.validateRequestCode(0x10000));
    }

    /**
     * Builds a GPS fix at the given coordinates.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void locationIsTheLastKnownThenUpdatedUntilPaused() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // A fix present before start becomes the last known location, reported with last:"true";
        // coordinates are given as strings.
        shadowOf(manager).simulateLocation(at(1.5, 2.5));
        start(null);
        assertEquals("{\"position\":{\"lat\":\"1.5\",\"lng\":\"2.5\",\"last\":\"true\"}}", bridge.getLocation());

        // Once runLocationManager is running, a new fix replaces the stored one without the last
        // flag after the main looper delivers it.
        bridge.runLocationManager();
        shadowOf(manager).simulateLocation(at(3.0, 4.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"position\":{\"lat\":\"3.0\",\"lng\":\"4.0\"}}", bridge.getLocation());

        // After pause, updates stop, so the fix at 5.0, 6.0 is never seen.
        controller.pause();
        shadowOf(manager).simulateLocation(at(5.0, 6.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"position\":{\"lat\":\"3.0\",\"lng\":\"4.0\"}}", bridge.getLocation());
    }

    @Test
    public void locationWaitsForAPositionAndNeedsThePermission() {
        start(null);
        // start sets locationManager to null; without the permission the answer is
        // "no-permissions", and with it but no fix yet it is "wait".
        assertEquals("no-permissions", bridge.getLocation());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.runLocationManager();
        assertEquals("wait", bridge.getLocation());
    }
}
