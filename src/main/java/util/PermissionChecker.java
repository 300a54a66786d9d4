package util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionChecker {

    /**
     * True when the permission is held; otherwise it is asked for (request code 2) and the caller
     * tries again once it is granted.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false right away. The answer comes later to the activity's
        // onRequestPermissionsResult with request code 2.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 2);
        return false;
    }
}
