/*
 * Runs a BLE scan through BluetoothAdapter.startLeScan and passes each hit to the ScanScheduler
 * callback, together with its parsed advertisement and an elapsedRealtime timestamp. The scanning
 * flag is read and written under the object's monitor. It makes startScan refuse a second start
 * and makes stop do nothing while idle. The ScanRequest argument is never read, and because
 * results are not batched, flushPendingResults has nothing to flush and isBatchScanning answers
 * false.
 */
package scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;

import com.estimote.coresdk.scanning.scheduling.ScanScheduler;

import request.ScanRequest;
import scanrecord.AdvertisementData;
import util.AppLog;
import util.Logger;

/**
 * Scanner for devices before Android 5 (or with FORCE_OLD_SCANNING_API): BluetoothAdapter's LE
 * scan, with no hardware filters and no batching; the request's filters are not applied.
 */
class LegacyScanner implements BeaconScanner {

  private final ScanScheduler.Callback callback;
  private final BluetoothAdapter bluetoothAdapter;
  private final BluetoothAdapter.LeScanCallback leScanCallback;
  private boolean scanning;

  LegacyScanner(Context context, ScanScheduler.Callback callback) {
    Logger.checkNotNull(context, "context == null");
    this.callback = Logger.checkNotNull(callback, "callback == null");
    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    this.bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    // Built once and kept, so stopLeScan receives the same callback instance that startLeScan
    // registered; the platform matches the scan to stop by that instance.
    // AdvertisementData.fromBytes yields null for a null record, so the callback can be handed
    // null data.
    this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
      @Override
      public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        LegacyScanner.this.callback.onDeviceFound(device, rssi, AdvertisementData.fromBytes(scanRecord),
            SystemClock.elapsedRealtime());
      }
    };
  }

  @Override
  public void flushPendingResults() {
  }

  @Override
  @SuppressWarnings("deprecation")
  public synchronized boolean startScan(ScanRequest scanRequest) {
    // If a scan is already running, startScan returns false and leaves that scan and the error
    // callback alone.
    if (scanning) {
      return false;
    }
    // A missing adapter or disabled Bluetooth returns false after a log line but without
    // onScanError; only a failed or throwing platform start reports an error.
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      AppLog.info("Bluetooth is off, not starting scanning");
      return false;
    }
    try {
      scanning = bluetoothAdapter.startLeScan(leScanCallback);
    } catch (Exception e) {
      AppLog.errorWithCause("Unable to start legacy BLE scan", e);
      scanning = false;
    }
    if (!scanning) {
      callback.onScanError(-1);
    }
    return scanning;
  }

  @Override
  @SuppressWarnings("deprecation")
  public synchronized void stop() {
    if (!scanning) {
      return;
    }
    try {
      bluetoothAdapter.stopLeScan(leScanCallback);
    } catch (Exception e) {
      AppLog.warnWithCause("BluetoothAdapter throws unexpected exception", e);
    }
    // The flag is cleared even when stopLeScan throws, so a later startScan is not refused.
    scanning = false;
  }

  @Override
  public boolean isBatchScanning() {
    return false;
  }

  @Override
  public void destroy() {
    stop();
  }
}
