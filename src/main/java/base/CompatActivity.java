/*
 * An Activity base that serves as PermissionCompat's request-code validator and results callback;
 * Activity's own public onRequestPermissionsResult fulfils the callback interface.
 */
package base;

import android.app.Activity;

import compat.PermissionCompat;

public class CompatActivity extends Activity
        implements PermissionCompat.RequestCodeValidator, PermissionCompat.PermissionsResultCallback
{
    @Override
    public void validateRequestCode(int requestCode)
    {
        // Example: 0x10000 sets bit 16, so the mask leaves a nonzero value and it throws, while
        // 0xffff passes; any negative code fails because the sign bit is in the mask.
        if ((requestCode & 0xffff0000) != 0)
        {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }
}
