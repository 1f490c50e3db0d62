/*
 * The host's part, in place of an Android device: starts the app in Robolectric as Android would
 * (a fresh process, BLEService created and its binder registered for bindService, MainActivity
 * launched through the manifest's launcher intent), lets it run, and reads back its screen. Used by
 * the start (host.Start) and the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import aty.MainActivity;
import ble.BLEService;
import config.DataProtocol;
import config.GlobalStatic;
import devicedialog.ConnectLastDialog;
import devicedialog.DeviceListDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> activity;
    public BLEService service;

    /**
     * Starts the app: what a new process would hold, the address server, BLEService bound, then
     * MainActivity from the launcher intent. Put the stand-ins (controller, location, permissions)
     * in place before.
     */
    public static AppHost start() throws IOException {
        AppHost host = new AppHost();
        AddressServer.start(host.app.getString(com.magicairsuspension.feelair.R.string.address_server));
        host.service = Robolectric.buildService(BLEService.class).create().get();
        Intent bind = new Intent(host.app, BLEService.class);
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(host.app, BLEService.class), host.service.onBind(bind));
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        host.run(100);
        return host;
    }

    /**
     * A phone with Bluetooth on, and the app's static state as a new process has it.
     */
    @SuppressWarnings("deprecation")
    public static void freshProcess() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A phone's new process starts every static at its declared value. Here only the fields
        // listed are reset, so any other static keeps what the last test left in it.
        DataProtocol.resetParams();
        DataProtocol.S_LIMIT_FLAG = "Default";
        DataProtocol.S_IS_LIMIT_ENTER = false;
        DataProtocol.S_IN_END_FIRST = "Default";
        DataProtocol.CURRENT_LOC = null;
        DataProtocol.CURRENT_LOC_debug = null;
        GlobalStatic.tempCode = null;
        GlobalStatic.BleCurrentState = -1;
        DeviceListDialog.scannedDevices.clear();
        DeviceListDialog.rssiMap.clear();
        DeviceListDialog.dialog = null;
        ConnectLastDialog.mode = 0;
        MainActivity.bleService = null;
        MainActivity.bleSender = null;
        MainActivity.isConnected = false;
        MainActivity.reconnectPending = false;
    }

    /**
     * Lets the app run for this much of its own time: real time for its java.util.Timers and
     * threads, the main looper's clock for its handlers.
     */
    public void run(long millis) {
        // Unlike a phone, whose main looper runs all the time, handler work runs only at each 50
        // ms step. Work posted from a Timer or thread therefore waits up to 50 ms, and millis is
        // rounded up to whole steps (120 gives three steps, 150 ms).
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public MainActivity main() {
        return activity.get();
    }

    /**
     * The dialogs that are showing, oldest first.
     */
    public static List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) open.add(dialog);
        }
        return open;
    }

    /**
     * The dialog on top, null when none is showing.
     */
    public static Dialog topDialog() {
        List<Dialog> open = openDialogs();
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /**
     * The texts that the screen and each open dialog show, a line each, and the latest toast.
     */
    public List<String> texts() {
        List<String> lines = new ArrayList<>();
        collect(main().getWindow().getDecorView(), "screen", lines);
        for (Dialog dialog : openDialogs()) {
            collect(dialog.getWindow().getDecorView(), "dialog", lines);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return lines;
    }

    private void collect(View view, String where, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                lines.add(where + " list: " + list.getAdapter().getItem(i));
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            lines.add(where + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), where, lines);
        }
    }

    /**
     * Writes a PNG of the screen with the open dialogs drawn over it, each centred.
     */
    public void screenshot(File png) throws IOException {
        View screen = main().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : openDialogs()) {
            View view = dialog.getWindow().getDecorView();
            // Each dialog is drawn centred over a dim of alpha 96, whatever gravity or position
            // its window asks for, unlike on a phone.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.save();
            canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
