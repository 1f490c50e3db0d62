package devicedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import region.RegionTable;

/**
 * Lets the user pick one region of RegionTable.REGIONS; the first is picked at the start.
 */
public class RegionDialog {

    public interface OnRegionSelectedListener {
        void onSelected(String region);
    }

    /**
     * Shows a single-choice list of RegionTable.REGIONS and, on OK, passes the picked name to the
     * listener; the dialog has no cancel button, and if it is cancelled the listener is not
     * called.
     */
    public static void show(Context context, String title, String okText, final OnRegionSelectedListener listener) {
        // A one-element array lets the click handler change the choice; it starts at 0 to match
        // the item checked at the start.
        final int[] picked = {0};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(RegionTable.REGIONS.toArray(new String[0]), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        picked[0] = which;
                    }
                })
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The index is turned back into a name, e.g. picking the fifth row (which
                        // = 4) passes "美国"; listener must not be null.
                        listener.onSelected(RegionTable.REGIONS.get(picked[0]));
                    }
                })
                .show();
    }
}
