// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.scanning.scheduling;

import android.bluetooth.BluetoothDevice;

import scanrecord.AdvertisementData;

/**
 * Stand-in for the Estimote SDK's scan scheduler (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Only its Callback, through which scanner.BeaconScanner implementations report, is used.
 */
public final class ScanScheduler {
    private ScanScheduler() {
    }

    public interface Callback {
        /** One advertisement; timestampMillis is on the elapsed-realtime clock. */
        void onDeviceFound(BluetoothDevice device, int rssi, AdvertisementData advertisementData, long timestampMillis);

        /** A non-empty batch of results has been delivered through onDeviceFound. */
        void onBatchDelivered();

        void onScanError(int errorCode);
    }
}
