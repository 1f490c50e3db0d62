/*
 * Builds and shows an uncancellable alert whose body is a device list above a message section, all
 * held in static fields so scan code can update it without a reference. show closes any earlier
 * dialog, builds a fresh adapter and views, applies the bottom section and fills the list once.
 * refreshList is then called whenever scannedDevices or rssiMap change, until stopRefresh.
 * setBotVisibility changes the section at once while the list is on screen, and otherwise stores
 * the request for the next show.
 */
package devicedialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.magicairsuspension.feelair.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of scanned controllers, with quit and search-again buttons. Its bottom section tells
 * the user that searching needs the location permission.
 */
public class DeviceListDialog {
    /**
     * The devices the scan kept, in the order they were found.
     */
    public static List<BluetoothDevice> scannedDevices = new ArrayList<>();
    /**
     * Last RSSI by device name, or by address when the device has no name.
     */
    public static Map<String, String> rssiMap = new HashMap<>();
    /**
     * Stays set after dismiss; isShowing, not a null check, tells whether the list is on screen.
     */
    public static AlertDialog dialog;
    public static AlertDialog.Builder builder;
    public static ListView listView;

    /**
     * Null until the first show, which refreshList checks before touching it.
     */
    private static ArrayAdapter<DeviceEntry> adapter;
    private static TextView botView;
    private static boolean refreshing;
    /**
     * A bottom-section request made while no list was shown, applied by the next show.
     */
    private static boolean botPending;
    /**
     * Not cleared by show, so a text set once stays in use until it is replaced.
     */
    private static String botText;

    /**
     * Shows the kept devices. The bottom section shows when permissionDenied is true or was asked
     * for by setBotVisibility since the last show.
     */
    public static void show(Context context, boolean permissionDenied, String title, String quitText, String searchAgainText,
                            AdapterView.OnItemClickListener onItemClick, DialogInterface.OnClickListener onQuit,
                            DialogInterface.OnClickListener onSearchAgain) {
        // Only one list is on screen at a time; the static views below are then replaced, and the
        // old dialog keeps none of the new state.
        dismiss();
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<DeviceEntry>());
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClick);
        botView = new TextView(context);
        botView.setPadding(48, 24, 48, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the list whatever space the bottom text leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(botView);
        // A pending request is used up here and cleared on the next line, so a later show gets it
        // only if setBotVisibility asks again.
        applyBot(permissionDenied || botPending);
        botPending = false;
        // Turns refreshing back on after any earlier stopRefresh.
        refreshing = true;
        refreshList();
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(root)
                .setCancelable(false)
                .setNegativeButton(quitText, onQuit)
                .setPositiveButton(searchAgainText, onSearchAgain);
        dialog = builder.show();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Rebuilds the shown list from scannedDevices and rssiMap. Does nothing after stopRefresh
     * until the next show.
     */
    public static void refreshList() {
        if (!refreshing || adapter == null) return;
        adapter.clear();
        for (BluetoothDevice device : scannedDevices) {
            // The key rule must match how rssiMap is filled; an empty name also falls back to the
            // address, so a device named "" is looked up by its address.
            String key = TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
            adapter.add(new DeviceEntry(device, rssiMap.get(key)));
        }
    }

    public static void stopRefresh() {
        refreshing = false;
    }

    /**
     * Shows or hides the bottom section; text replaces its message, null keeps the default. With
     * no list shown, the request waits for the next show.
     */
    public static void setBotVisibility(boolean visible, String text) {
        botText = text;
        // isShowing being true means show has run, so botView exists when applyBot reads it.
        if (isShowing()) applyBot(visible);
        else botPending = visible;
    }

    private static void applyBot(boolean visible) {
        // Called only from show and while the list is showing, which is when botView is built.
        botView.setText(botText != null ? botText : botView.getContext().getString(R.string.str_location_needed));
        botView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
