/*
 * Builds a permission answer from the current grant state instead of asking the user. run checks
 * each permission for this process and hands the codes to the activity's
 * onRequestPermissionsResult under the original request code, so a denied permission stays denied.
 */
package compat;

import android.os.Process;

import base.CompatActivity;

// Answers a permission request where the system does not (before API 23).
public class PermissionResultTask implements Runnable
{
    private final String[] permissions;
    private final CompatActivity activity;
    private final int requestCode;

    public PermissionResultTask(String[] permissions, CompatActivity activity, int requestCode)
    {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run()
    {
        // An empty permissions array gives an empty result, which is still delivered.
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++)
        {
            // checkPermission gives PERMISSION_GRANTED or PERMISSION_DENIED for this pid and uid,
            // and results keep the order of permissions, index for index.
            grantResults[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
