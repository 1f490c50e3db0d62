/*
 * Holds the BLE GATT UUIDs as constant fields on a source-retained annotation type, so code reads
 * them as GattUuids fields.
 */
package app.ble;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.UUID;

/**
 * BLE GATT UUID 常量。
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface GattUuids {
    // The three characteristic UUIDs differ only in their first segment: cdd2 for high, cdd1 for
    // mid and cdd0 for low.
    UUID charUuidHigh = UUID.fromString("0003cdd2-0000-1000-8000-00805f9b0131");
    UUID charUuidMid = UUID.fromString("0003cdd1-0000-1000-8000-00805f9b0131");
    UUID charUuidLow = UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131");

    /**
     * 标准 Client Characteristic Configuration Descriptor（CCCD）
     */
    UUID descriptorCccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
