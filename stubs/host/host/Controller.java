/*
 * A stand-in for the air-suspension controller device, on Robolectric's Bluetooth shadows
 * (ShadowBluetoothAdapter, ShadowBluetoothLeScanner, ShadowBluetoothDevice, ShadowBluetoothGatt).
 * The app's own BLEService finds it by a scan, connects to it over GATT and talks to it; all that
 * the app sees comes through the BluetoothGatt and scan callbacks as Robolectric delivers them.
 * Its advertisements and answers are posted to the main looper, so they arrive when a run idles
 * it. A run makes it inside the Robolectric test, before the app starts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.ble.GattUuids;
import config.DataProtocol;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("deprecation")
public class Controller {
    /** Its answers to a pairing code, one-token packets: accepted, refused, and "send a code". */
    public static final String ACCEPTED = "CA", REFUSED = "CB", CODE_REQUEST = "CC";
    static final long ADVERTISING_MS = 500;
    /** Any service will do: BLEService looks the characteristics up in every service. */
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public final String name, code, region, address;
    public final BluetoothDevice device;
    /** What it reports after S_IN: modes 1 and 2 learned, standing in mode 1, English. */
    public String state = "A1,A2,A5,B5";
    /** Every byte[] the app wrote to the write characteristic, oldest first. */
    public final List<byte[]> written = new CopyOnWriteArrayList<>();

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GattUuids.charUuidLow,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private int rssi = -60;
    /** The open link, null without one. */
    private BluetoothGatt gatt;
    private boolean notifying, paired;

    /**
     * A controller named name (holding the brand prefix and "AIR") that accepts the
     * pairing code code and reports the region flag region (e.g. "EA" or "E2"). It turns the
     * phone's Bluetooth on and is found by scans from then on (advertising on the main looper), at
     * RSSI -60 until set otherwise.
     */
    public Controller(String name, String code, String region) {
        this.name = name;
        this.code = code;
        this.region = region;
        int h = name.hashCode();
        // A real device's hardware address does not come from its name, but this one does, so two
        // controllers with one name share an address. For example, hash 0x12345678 gives
        // C0:DE:12:34:56:78.
        address = String.format("C0:DE:%02X:%02X:%02X:%02X", h >>> 24, h >> 16 & 255, h >> 8 & 255, h & 255);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        service.addCharacteristic(new BluetoothGattCharacteristic(GattUuids.charUuidHigh,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify.addDescriptor(new BluetoothGattDescriptor(GattUuids.descriptorCccdUuid,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        setBluetoothOn(true);
        main.post(this::advertise);
    }

    /** The signal strength that scans and the link's RSSI reads report from now on. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) shadowOf(gatt).setRssi(rssi);
    }

    /** Switches the phone's Bluetooth; switching it off drops the link. */
    public void setBluetoothOn(boolean on) {
        if (!on) dropLink();
        shadowOf(adapter).setEnabled(on);
    }

    public boolean isConnected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** Drops the link from the controller's side, as if it went out of range. */
    public void dropLink() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(address);
        gatt = null;
    }

    /**
     * Notifies one packet, tokens in two-digit hex, comma-joined ("C1,FE"). False without a link
     * whose notifications the app has turned on.
     */
    public boolean send(String tokens) {
        if (!isConnected() || !notifying) return false;
        String[] hex = tokens.split(",");
        byte[] value = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) value[i] = (byte) Integer.parseInt(hex[i].trim(), 16);
        notify.setValue(value);
        // The app's callback runs at once on the caller's thread, mostly the main looper, whereas
        // a phone delivers GATT callbacks on a Binder thread.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
        return true;
    }

    /**
     * Advertises every ADVERTISING_MS while the phone's Bluetooth is on and no link is open: each
     * scan the app runs gets a result with the current RSSI, on the main looper as on a phone.
     */
    private void advertise() {
        if (adapter.isEnabled() && !isConnected()) {
            ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        main.postDelayed(this::advertise, ADVERTISING_MS);
    }

    /** The app called connectGatt: shows the service and comes up on the main looper. */
    private void accept(BluetoothGatt link) {
        ShadowBluetoothGatt shadow = shadowOf(link);
        shadow.setGattCallback(new Tap(shadow.getGattCallback()));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setRssi(rssi);
        main.post(() -> {
            if (!adapter.isEnabled() || shadow.isClosed()) return;
            gatt = link;
            notifying = paired = false;
            shadow.notifyConnection(address);
        });
    }

    /** Handles one write of the app's, on the main looper. */
    private void heard(BluetoothGatt link, byte[] value) {
        if (link != gatt) return;
        if (!paired) {
            // a wrong code is refused and the link dropped, so the app asks for a code again
            paired = code.equals(new String(value, StandardCharsets.US_ASCII));
            send(paired ? ACCEPTED : REFUSED);
            if (paired) send(region);
            else dropLink();
        } else if (Arrays.equals(value, DataProtocol.S_IN)) {
            // its state; front on, rear off; the region flag alone (ends the app's sync window);
            // then tank, LF, RF, LR and RR readings
            for (String packet : new String[]{state, "F3,F4", region, "C5,64", "C6,50", "C7,51", "C8,52", "C9,53"}) {
                send(packet);
            }
        }
    }

    /**
     * The controller's side of a link: it passes the callbacks that BLEService handles on to it
     * unchanged, as the shadow made them, and sees the app's writes and its turning notifications on.
     */
    private class Tap extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Tap(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED && link == gatt) gatt = null;
            app.onConnectionStateChange(link, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            app.onServicesDiscovered(link, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(link, descriptor, status);
            if (link == gatt && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying = true;
                main.post(() -> send(CODE_REQUEST));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(link, characteristic, status);
            byte[] value = characteristic.getValue().clone();
            written.add(value);
            main.post(() -> heard(link, value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(link, characteristic, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt link, int rssi, int status) {
            app.onReadRemoteRssi(link, rssi, status);
        }
    }
}
