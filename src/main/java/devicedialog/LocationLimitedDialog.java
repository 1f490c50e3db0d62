/*
 * Shows a one-button, uncancellable message about the region limit; the caller's onConfirm runs on
 * OK, and nothing is kept afterwards.
 */
package devicedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.magicairsuspension.feelair.R;

/**
 * Tells the user the controller can't be used in this region. It can only be confirmed.
 */
public class LocationLimitedDialog {

    public static void show(Context context, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.str_location_limited)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok, onConfirm)
                .show();
    }
}
