/*
 * Replacement for the permission helper library whose source can't be had, on the support
 * library's ActivityCompat and ContextCompat: a_2.a(activity).a(requestCode).a(permissions...)
 * .a(onRationale).b(onGoSetting).a(onSuccess). Granted permissions call onSuccess. Otherwise it asks
 * with the request code (the answer reaches the activity's onRequestPermissionsResult), after
 * calling onRationale when the system says to explain first, or onGoSetting when the user has
 * refused for good (asked before, and no explanation wanted).
 */
package c.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class a_2 implements b_2.a_2 {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private b_2<String> onRationale;
    private b_2<String> onGoSetting;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    public a_2 a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public a_2 a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public a_2 a(b_2<String> onRationale) {
        this.onRationale = onRationale;
        return this;
    }

    public a_2 b(b_2<String> onGoSetting) {
        this.onGoSetting = onGoSetting;
        return this;
    }

    public void a(c_2 onSuccess) {
        String missing = null;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing = permission;
                break;
            }
        }
        if (missing == null) {
            onSuccess.a();
            return;
        }
        SharedPreferences asked = activity.getSharedPreferences("c.a.a.asked", Context.MODE_PRIVATE);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, missing)) {
            if (onRationale != null) onRationale.a(missing, this);
        } else if (asked.getBoolean(missing, false)) {
            if (onGoSetting != null) onGoSetting.a(missing, this);
        }
        asked.edit().putBoolean(missing, true).apply();
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
