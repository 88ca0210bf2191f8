/*
 * Final-field holder for one scan hit: the device, signal strength, parsed advertisement and a
 * time offset, which getTimestamp turns into a wall-clock date.
 */
package beacon.parser;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import scanrecord.AdvertisementData;

import java.sql.Date;

public class ScanResult2 {

    public final BluetoothDevice device;

    public final int rssi;

    public final AdvertisementData scanRecord;

    public final long timestampOffset;

    public ScanResult2(BluetoothDevice device, int rssi, AdvertisementData scanRecord, long timestampOffset) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampOffset = timestampOffset;
    }

    /**
     * Subtracts time since boot from the current wall time to get the boot instant, then adds the
     * offset. So timestampOffset is read as milliseconds on the since-boot clock.
     */
    public Date getTimestamp() {
        long timestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return new Date(timestamp + timestampOffset);
    }
}
