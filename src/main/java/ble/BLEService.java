/*
 * Runs the app's BLE link as a bound service. startScan reports found devices to the listener and
 * connect opens GATT. The callback chain then goes from connection to service discovery to
 * enabling notifications, and only after that does the link count as connected. Incoming
 * notifications become hex tokens: pairing answers are handled here and everything else is
 * broadcast as data. GlobalStatic.BleCurrentState and the saved address track the link. Activities
 * use bind and unbind to pair receiver registration with binding, and they write through sender.
 */
package ble;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.ble.GattUuids;
import app.ui.Logger;
import app.ui.PreferenceUtil;
import config.GlobalStatic;

import java.util.UUID;

/**
 * The BLE link to the controller: it scans, connects over GATT, enables notifications, and turns
 * each notification into comma-joined hex tokens ("A1,EA,00") that it broadcasts to the app.
 * <p>
 * The controller takes writes on {@link GattUuids#charUuidHigh} and notifies on
 * {@link GattUuids#charUuidLow}; both are looked up in every discovered service.
 * {@link GattUuids#charUuidMid} is not used. The pre-API-33 GATT calls are kept, as minSdk is 21.
 */
@SuppressWarnings("deprecation")
public class BLEService extends Service {
    private static final String TAG = "BLEService";

    /**
     * These are the actions bind registers for. A new action must be added to that list as well,
     * or no receiver gets it.
     */
    static final String ACTION_DATA_AVAILABLE = "com.ma.ACTION_DATA_AVAILABLE";
    static final String ACTION_GATT_CONNECTED = "com.ma.ACTION_GATT_CONNECTED";
    static final String ACTION_GATT_DISCONNECTED = "com.ma.ACTION_GATT_DISCONNECTED";
    static final String ACTION_GATT_DISCONNECTED_NO_SER = "com.ma.ACTION_GATT_DISCONNECTED_NO_SER";
    static final String ACTION_GATT_NEED_PAIR = "com.ma.ACTION_GATT_NEED_PAIR";
    static final String BROADCAST_RSSI = "com.ma.BROADCAST_RSSI";
    static final String ACTION_GATT_CODE_ERROR = "com.ma.ACTION_GATT_CODE_ERROR";
    static final String EXTRA_DATA = "com.feelair.ble.EXTRA_DATA";
    /**
     * Carries the RSSI as an int with BROADCAST_RSSI.
     */
    static final String EXTRA_RSSI = "device_rssi";

    /**
     * The controller's answers to a pairing code: accepted, refused, and a request for a code.
     * Each comes as a one-token packet of its own and is never passed on as data.
     */
    static final String PAIR_ACCEPTED = "CA", PAIR_REFUSED = "CB", PAIR_REQUEST = "CC";

    /** The request code of the "turn Bluetooth on" prompt. */
    public static final int REQUEST_ENABLE_BT = 11;
    /** How often the link's RSSI is read while connected. */
    static final long RSSI_PERIOD_MS = 3000;

    /** Writes to the controller and drops the link. */
    public class Sender {
        /** Writes the bytes to the controller's write characteristic; ignored without a link. */
        public void write(byte[] data) {
            // Read once into a local, so the null check and the write use the same reference.
            BluetoothGatt g = gatt;
            if (g == null || writeChar == null) {
                Logger.error(TAG, "write without a link");
                return;
            }
            // setValue then writeCharacteristic is the pre-API-33 write. writeChar is only set
            // once services are discovered, so writes before that are dropped.
            writeChar.setValue(data);
            g.writeCharacteristic(writeChar);
        }

        /** Drops the link; the disconnection is broadcast as usual. */
        public void disconnect() {
            // The disconnect callback then calls lost, which closes the link and broadcasts
            // ACTION_GATT_DISCONNECTED.
            if (gatt != null) gatt.disconnect();
        }
    }

    /** Gets each device a scan finds. */
    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device, int rssi);
    }

    /**
     * getService hands bound clients the service itself, so they call startScan, connect and
     * sender directly.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    public Sender sender = new Sender();

    private final IBinder binder = new LocalBinder();
    /**
     * Runs the RSSI loop on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanListener scanListener;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;

    /** Registers the receiver for every action the service broadcasts and binds the service. */
    public static void bind(Context context, Intent intent, ServiceConnection connection, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_DATA_AVAILABLE, ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED,
                ACTION_GATT_DISCONNECTED_NO_SER, ACTION_GATT_NEED_PAIR, BROADCAST_RSSI, ACTION_GATT_CODE_ERROR}) {
            filter.addAction(action);
        }
        // The receiver is registered before binding; unbind must be given the same receiver and
        // connection objects.
        context.registerReceiver(receiver, filter);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reverses bind: it unregisters the receiver, then unbinds.
     */
    public static void unbind(Context context, ServiceConnection connection, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
        context.unbindService(connection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The scan and the link are both ended and their fields cleared before the service goes.
        stopScan();
        closeGatt();
        super.onDestroy();
    }

    /**
     * Takes effect on a running scan at once; null silences the results.
     */
    public void setScanListener(ScanListener listener) {
        scanListener = listener;
    }

    /**
     * Scans for BLE devices and hands each result to the scan listener. With Bluetooth off it asks
     * the user to turn it on instead, when the context is an activity.
     */
    public void startScan(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off it never scans. The prompt's answer comes to the activity's
        // onActivityResult with REQUEST_ENABLE_BT, and no scan is retried here.
        if (adapter == null || !adapter.isEnabled()) {
            Logger.info(TAG, "Bluetooth is off");
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }
            return;
        }
        // Stopping first keeps a single scan running on the one scanCallback.
        stopScan();
        scanner = adapter.getBluetoothLeScanner();
        // getBluetoothLeScanner can return null; then no scan starts and nothing is reported.
        if (scanner != null) scanner.startScan(scanCallback);
    }

    private void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // stopScan is only called while the adapter is on; the field is cleared either way.
        if (scanner != null && adapter != null && adapter.isEnabled()) scanner.stopScan(scanCallback);
        scanner = null;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Called for every advertisement, so the same device can be reported many times with a
            // changing RSSI.
            if (scanListener != null) scanListener.onDeviceFound(result.getDevice(), result.getRssi());
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.error(TAG, "scan failed: " + errorCode);
        }
    };

    /** Stops the scan and connects to the device, dropping an earlier link first. */
    public void connect(BluetoothDevice device) {
        // Scanning stops and any earlier GATT is closed first, so only one link exists.
        stopScan();
        closeGatt();
        Logger.info(TAG, "connecting to " + device.getAddress());
        // 0 marks connecting until onDescriptorWrite sets 1 or lost sets -1.
        GlobalStatic.BleCurrentState = 0;
        // autoConnect false makes a direct attempt; every result arrives on gattCallback.
        gatt = device.connectGatt(this, false, gattCallback);
    }

    /**
     * Stops the RSSI loop, closes the GATT and forgets the write characteristic, so Sender ignores
     * writes until the next link is ready.
     */
    private void closeGatt() {
        handler.removeCallbacks(readRssi);
        if (gatt != null) gatt.close();
        gatt = null;
        writeChar = null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Logger.info(TAG, "connection state " + newState + ", status " + status);
            // Connecting only starts discovery; the app hears of the link once notifications are
            // enabled.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A failed connect attempt also arrives as a disconnected state and ends up here.
                lost(g, ACTION_GATT_DISCONNECTED);
            }
        }

        /** Finds the write and notify characteristics and enables notifications. */
        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // find searches every service, and the first service holding each UUID wins.
            BluetoothGattCharacteristic write = find(g, GattUuids.charUuidHigh);
            BluetoothGattCharacteristic notify = find(g, GattUuids.charUuidLow);
            BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(GattUuids.descriptorCccdUuid);
            // Each of these ends the link with ACTION_GATT_DISCONNECTED_NO_SER: a failed
            // discovery, a missing write characteristic, or a notify characteristic without its
            // CCCD descriptor.
            if (status != BluetoothGatt.GATT_SUCCESS || write == null || cccd == null) {
                Logger.error(TAG, "controller service not found");
                lost(g, ACTION_GATT_DISCONNECTED_NO_SER);
                return;
            }
            writeChar = write;
            // Notifications need both the local switch and ENABLE_NOTIFICATION_VALUE written to
            // the CCCD; the answer to that write arrives in onDescriptorWrite.
            g.setCharacteristicNotification(notify, true);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(cccd);
        }

        /** Notifications are on: the link is ready. */
        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Only the CCCD write counts; other descriptor writes are ignored.
            if (!GattUuids.descriptorCccdUuid.equals(descriptor.getUuid())) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                lost(g, ACTION_GATT_DISCONNECTED_NO_SER);
                return;
            }
            // Only here does the link count as connected: the address is saved, the app is told,
            // and the RSSI loop starts.
            GlobalStatic.BleCurrentState = 1;
            PreferenceUtil.save(BLEService.this, "Address_SharedKey", "Address_ValueKey", g.getDevice().getAddress());
            broadcast(new Intent(ACTION_GATT_CONNECTED));
            // Removing first keeps a single RSSI loop running.
            handler.removeCallbacks(readRssi);
            handler.postDelayed(readRssi, RSSI_PERIOD_MS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Each notification is one packet, converted and routed on its own.
            received(tokens(characteristic.getValue()));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            // A failed read broadcasts nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(new Intent(BROADCAST_RSSI).putExtra(EXTRA_RSSI, rssi));
        }
    };

    /** Reads the link's RSSI every RSSI_PERIOD_MS while connected. */
    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            // The loop ends once the link is closed or no longer connected. The reading itself
            // arrives in onReadRemoteRssi.
            if (gatt == null || GlobalStatic.BleCurrentState != 1) return;
            gatt.readRemoteRssi();
            handler.postDelayed(this, RSSI_PERIOD_MS);
        }
    };

    /**
     * Returns the first matching characteristic across the discovered services, or null.
     */
    private static BluetoothGattCharacteristic find(BluetoothGatt g, UUID uuid) {
        for (BluetoothGattService service : g.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            if (c != null) return c;
        }
        return null;
    }

    /** The link is gone, or never became usable: closes it and tells the app. */
    private void lost(BluetoothGatt g, String action) {
        GlobalStatic.BleCurrentState = -1;
        // A callback from an older GATT object closes only that object, leaving the current link's
        // fields in place.
        if (g == gatt) {
            closeGatt();
        } else {
            g.close();
        }
        broadcast(new Intent(action));
    }

    /** Each byte as two-digit uppercase hex, comma-joined. */
    static String tokens(byte[] value) {
        StringBuilder sb = new StringBuilder();
        // Null gives an empty string. & 0xFF turns a signed byte into 0 to 255, so the byte -95
        // becomes 161 and prints as A1. The bytes 0xA1, 0xEA, 0x00 give "A1,EA,00".
        for (byte b : value == null ? new byte[0] : value) {
            if (sb.length() > 0) sb.append(',');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Handles the pairing answers; every other packet goes to the app as data. */
    private void received(String tokens) {
        Logger.debug(TAG, "received " + tokens);
        // The whole string is matched, so only a one-byte packet is a pairing answer. "CA"
        // matches, but "CA,01" goes out as data.
        switch (tokens) {
            case PAIR_ACCEPTED:
                // The last sent code is stored under the pairing preference only when the
                // controller accepts it and a code exists.
                if (GlobalStatic.tempCode != null) {
                    PreferenceUtil.save(this, "PairPWD_SharedName", "PairPWD_SharedKey", GlobalStatic.tempCode);
                }
                break;
            case PAIR_REFUSED:
                // A refused code clears the stored one before the app is told.
                PreferenceUtil.save(this, "PairPWD_SharedName", "PairPWD_SharedKey", "");
                broadcast(new Intent(ACTION_GATT_CODE_ERROR));
                break;
            case PAIR_REQUEST:
                broadcast(new Intent(ACTION_GATT_NEED_PAIR));
                break;
            default:
                broadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, tokens));
        }
    }

    private void broadcast(Intent intent) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
