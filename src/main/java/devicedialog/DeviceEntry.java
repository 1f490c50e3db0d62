/*
 * Pairs a scanned Bluetooth device with its last RSSI text, so that an ArrayAdapter can show each
 * row through toString.
 */
package devicedialog;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the device list: a scanned device and its last RSSI.
 */
public class DeviceEntry {
    private final BluetoothDevice device;
    /**
     * Kept as the text it was given; toString prints it unchanged before " dBm".
     */
    private final String rssi;

    public DeviceEntry(BluetoothDevice device, String rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * "name  rssi dBm", with the address when the device has no name.
     */
    @Override
    public String toString() {
        String name = device.getName() == null ? device.getAddress() : device.getName();
        return name + "  " + rssi + " dBm";
    }
}
