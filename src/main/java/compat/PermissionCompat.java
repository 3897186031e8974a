/*
 * The two permission callbacks: one checks a request code, the other receives one grant result for
 * each requested permission.
 */
package compat;

public final class PermissionCompat
{
    public interface RequestCodeValidator
    {
        void validateRequestCode(int requestCode);
    }

    public interface PermissionsResultCallback
    {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
