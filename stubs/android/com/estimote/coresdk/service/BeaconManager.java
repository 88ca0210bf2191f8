// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import beacon.parser.BeaconParser;
import beacon.parser.EstimoteBeaconParser;
import beacon.parser.ScanResult2;
import cache.CacheConfig;
import scanrecord.AdvertisementData;

/**
 * Stand-in for the Estimote SDK's BeaconManager (the SDK is not served on Maven Central), with
 * the calls the beacon screens make. Scans with the platform BluetoothLeScanner and hands every
 * scan record to the tree's own beacon.parser.EstimoteBeaconParser; at the end of each foreground
 * scan period the beacons seen inside the ranged region are reported to the ranging listener.
 * Without a Bluetooth adapter (or with it off) every report is an empty list.
 */
public class BeaconManager {

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<MacAddress, Beacon> seen = new LinkedHashMap<>();
    private long scanPeriodMillis = 1000;
    private long waitTimeMillis = 0;
    private BeaconRangingListener rangingListener;
    private BeaconRegion rangedRegion;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private Runnable reportTask;

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    public void setRangingListener(BeaconRangingListener listener) {
        this.rangingListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startRanging(final BeaconRegion region) {
        stopRanging(rangedRegion);
        rangedRegion = region;
        final EstimoteBeaconParser parser = new EstimoteBeaconParser(new CacheConfig(), new BeaconParser.ParseCallback<Beacon>() {
            @Override
            public void accept(Beacon beacon, long timestamp) {
                if (inRegion(region, beacon)) {
                    synchronized (seen) {
                        seen.put(beacon.getMacAddress(), beacon);
                    }
                }
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            scanner = adapter.getBluetoothLeScanner();
        }
        if (scanner != null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (result.getScanRecord() == null) {
                        return;
                    }
                    parser.matches(new ScanResult2(result.getDevice(), result.getRssi(),
                            AdvertisementData.fromBytes(result.getScanRecord().getBytes()),
                            result.getTimestampNanos() / 1000000));
                }
            };
            scanner.startScan(scanCallback);
        }
        reportTask = new Runnable() {
            @Override
            public void run() {
                List<Beacon> found;
                synchronized (seen) {
                    found = new ArrayList<>(seen.values());
                    seen.clear();
                }
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(rangedRegion, found);
                }
                handler.postDelayed(this, scanPeriodMillis + waitTimeMillis);
            }
        };
        handler.postDelayed(reportTask, scanPeriodMillis);
    }

    public void stopRanging(BeaconRegion region) {
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                // The adapter was turned off meanwhile; nothing is scanning any more.
            }
        }
        scanner = null;
        scanCallback = null;
        if (reportTask != null) {
            handler.removeCallbacks(reportTask);
            reportTask = null;
        }
    }

    public void disconnect() {
        stopRanging(rangedRegion);
        rangingListener = null;
    }

    private static boolean inRegion(BeaconRegion region, Beacon beacon) {
        return (region.getProximityUUID() == null || region.getProximityUUID().equals(beacon.getProximityUUID()))
                && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
                && (region.getMinor() == null || region.getMinor() == beacon.getMinor());
    }
}
