/*
 * Runs one short BLE scan at a time on static state. scan stops any earlier scan and starts a new
 * one whose callback reports once; a main-thread timeout then calls stop after SCAN_MILLIS. stop
 * clears the timeout and the scanner and can be called at any time. The class also reads the app's
 * version name and plays a vibration pattern.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * A short BLE scan that tells whether scanning works, the app's version name and vibrations.
 */
public class ScanController {
    private static final long SCAN_MILLIS = 5000;
    /**
     * Shared by scan and stop; both are null when no scan runs.
     */
    private static BluetoothLeScanner scanner;
    private static android.bluetooth.le.ScanCallback leCallback;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ends a scan after SCAN_MILLIS. It only stops the scan, so if nothing was seen or failed by
     * then, the callback is never called.
     */
    private static final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    /**
     * Starts a short scan and reports its first outcome once: false when a device is seen, true
     * when it can't scan (no scanner, or the scan fails).
     */
    public static void scan(final ScanCallback callback) {
        // Drops the previous scan and its pending timeout, so only one scan and one pending stop
        // exist.
        stop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter counts as unable to scan and is reported at once.
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onResult(true);
            return;
        }
        leCallback = new android.bluetooth.le.ScanCallback() {
            // One flag per scan, so each scan's callback gets at most one result even when many
            // devices are seen.
            private boolean reported;

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (!reported) {
                    reported = true;
                    callback.onResult(false);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (!reported) {
                    reported = true;
                    callback.onResult(true);
                }
            }
        };
        scanner.startScan(leCallback);
        handler.postDelayed(timeout, SCAN_MILLIS);
    }

    public static void stop() {
        handler.removeCallbacks(timeout);
        // The scan is only stopped when one was started; the fields are cleared either way.
        if (scanner != null && leCallback != null) {
            scanner.stopScan(leCallback);
        }
        scanner = null;
        leCallback = null;
    }

    /**
     * The manifest's versionName.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package can't be found.
            return "";
        }
    }

    /**
     * Runs the pattern once.
     */
    @SuppressWarnings("deprecation")
    public static void vibrate(Context context, long[] pattern) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once; without a vibrator service nothing happens.
        if (vibrator != null) vibrator.vibrate(pattern, -1);
    }

    public interface ScanCallback {
        /**
         * open is false when a device was seen and true when scanning is not possible.
         */
        void onResult(boolean open);
    }
}
