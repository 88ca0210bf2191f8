/*
 * Runs Bluetooth LE scans through the platform BluetoothLeScanner and passes every result, single
 * or batched, to the scheduler callback as device, RSSI, parsed advertisement and a millisecond
 * timestamp. startScan and stop are synchronized and switch a two-value state that blocks double
 * starts and turns repeated stops into no-ops. The last accepted request is kept so that the
 * failure handler can restart the running scan. After a failure, batching or hardware filtering is
 * switched off for the rest of this instance's life before that restart.
 */
package scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.estimote.coresdk.scanning.scheduling.ScanScheduler;

import app.platform.DeviceQuirks;
import request.ScanRequest;
import scanrecord.AdvertisementData;
import text.StringUtils;
import scanfilter.ScanFilterSet;
import util.AppLog;
import util.Logger;
import config.FeatureFlag;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

class BleScanner implements BeaconScanner {

  protected final ScanScheduler.Callback callback;

  /**
   * Not final, because it may be null at construction while Bluetooth is off and is fetched again
   * in startScan.
   */
  private BluetoothLeScanner leScanner;
  private final ScanCallback scanCallback;
  private final BluetoothAdapter bluetoothAdapter;
  private final Context context;
  private ScanState state;
  private ScanRequest request;
  private boolean batchScanningSupported;
  /**
   * Elapsed-realtime mark of the previous batch delivery, used only for the interval in the log;
   * since it starts at 0, the first logged interval is the whole time since boot.
   */
  private long lastBatchTime = 0L;
  /**
   * Error code of the latest scan failure, cleared on every startScan; a repeat of the same code
   * stops scanning instead of retrying.
   */
  private Integer lastErrorCode;
  /**
   * Only ever set to true here, so once a failure disables hardware filters they stay off for this
   * instance.
   */
  private boolean hardwareFilteringDisabled;

  BleScanner(Context context, ScanScheduler.Callback callback) {
    Logger.checkNotNull(context, "context == null");
    this.context = context;
    Logger.checkNotNull(callback, "callback == null");
    this.callback = callback;

    // Without the BLE feature the final fields are set to null and construction ends early;
    // startScan then refuses at the null-adapter check.
    if (!context
      .getPackageManager()
      .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      AppLog.warn("No Bluetooth LE on this device.");
      bluetoothAdapter = null;
      leScanner = null;
      scanCallback = null;
      return;
    }

    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();
    // The adapter is null on devices without Bluetooth, and the platform returns a null LE scanner
    // while Bluetooth is off.
    leScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
    batchScanningSupported = isBatchScanSupported(context);

    // A single callback instance is reused for starting, flushing and stopping, because the
    // platform matches stopScan and flushPendingScanResults by callback identity.
    scanCallback = createScanCallback();

    state = ScanState.NOT_SCANNING;
  }

  private void setState(ScanState newState) {
    AppLog.debug(false, "Changing state from " + state + " to " + newState);
    this.state = newState;
  }

  @SuppressWarnings("RedundantIfStatement")
  private boolean isBatchScanSupported(Context context) {
    if (bluetoothAdapter != null) {
      try {
        if (!bluetoothAdapter.isOffloadedScanBatchingSupported()) {
          return false;

        } else if (FeatureFlag.DISABLE_BATCH_SCANNING.isEnabled(context)) {
          return false;

        } else if (!DeviceQuirks.isNotSamsungSmG()) {
          return false;
        }
        return true;

      } catch (NullPointerException ignored) {
        // the adapter may throw internally; treat batching as unsupported
        return false;
      }
    }
    return false;
  }

  private List<ScanFilter> buildScanFilters(ScanFilterSet filterSet) {
    // Hardware filters are used only when every condition holds; otherwise an empty list is
    // returned, and the platform then reports every advertisement it sees.
    if (bluetoothAdapter != null
        && !isBluetoothOff()
        && bluetoothAdapter.isOffloadedFilteringSupported()
        && !FeatureFlag.DISABLE_HARDWARE_FILTERING.isEnabled(context)
        && !hardwareFilteringDisabled
        && DeviceQuirks.isSafeDevice()) {

      return filterSet.getFilters();
    } else {
      return Collections.emptyList();
    }
  }

  private ScanCallback createScanCallback() {

    return new ScanCallback() {
      @Override
      public void onScanResult(int callbackType, ScanResult result) {
        // getTimestampNanos is nanoseconds of elapsed realtime since boot, so 1_500_000_000 ns
        // becomes 1500 ms.
        callback.onDeviceFound(
          result.getDevice(),
          result.getRssi(),
          parseScanRecord(result.getScanRecord()),
          TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
      }

      @Override
      public void onBatchScanResults(List<ScanResult> results) {
        AppLog.debug(false,
          "BluetoothAdapter => onBatchScanResults: results = " + results.size()
          + "elapsed time =  "
          + (SystemClock.elapsedRealtime() - lastBatchTime));
        lastBatchTime = SystemClock.elapsedRealtime();
        for (ScanResult result : results) {
          callback.onDeviceFound(
              result.getDevice(),
              result.getRssi(),
              parseScanRecord(result.getScanRecord()),
              TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
        }
      // The batch-delivered notice is sent only after all results in a non-empty batch have been
      // forwarded.
      if (!results.isEmpty()) {
        callback.onBatchDelivered();
      }
      }

      @Override
      public void onScanFailed(int errorCode) {
        AppLog.debug(false, "BluetoothAdapter => onScanFailed: " + errorCode);

        // The same code twice in a row means the retry below did not help, so the scan is only
        // marked stopped and no restart is attempted.
        if (StringUtils.equal(lastErrorCode, errorCode)) {
          setState(ScanState.NOT_SCANNING);
          return;
        }
        lastErrorCode = errorCode;

        AppLog.error("Unable to start BLE scanning. Error code: " + errorCode);

        // An unsupported feature can come from either batching or hardware filters, so both are
        // turned off before retrying.
        if (errorCode == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
          // feature is not supported on this Android
          if (bluetoothAdapter != null) {
            AppLog.verbose(
                "Scan feature not supported: filters="
                    + bluetoothAdapter.isOffloadedFilteringSupported()
                    + " batch="
                    + bluetoothAdapter.isOffloadedScanBatchingSupported());
          }

          batchScanningSupported = false;
          hardwareFilteringDisabled = true;
          restartScan();
        } else if (errorCode == -99) {
          AppLog.info("Detected hardware filters problem (too many filters). Switching hardware filters off.");
          hardwareFilteringDisabled = true;
          restartScan();
        } else {
          // Any other code ends scanning and reports -1 to the callback rather than the platform
          // code.
          setState(ScanState.NOT_SCANNING);
          callback.onScanError(-1);
        }
      }
    };
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  private boolean isBluetoothOff() {
    try {
      if (bluetoothAdapter != null
          && bluetoothAdapter.isEnabled()
          && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
        return false;
      }
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * Does nothing unless a scan is running, and it reuses the stored request so the next start
   * picks up the changed flags.
   */
  private void restartScan() {
    if (state == ScanState.SCANNING) {
      AppLog.debug(false, "Restarting BLE scan");
      stop();
      startScan(request);
    }
  }

  private AdvertisementData parseScanRecord(final ScanRecord scanRecord) {
    return AdvertisementData.fromBytes(scanRecord.getBytes());
  }

  @Override
  public void flushPendingResults() {
    // Batched results are delivered through onBatchScanResults on the shared callback.
    if (batchScanningSupported && scanCallback != null && leScanner != null) {
      AppLog.info("Flushing pending batch scan.");
      leScanner.flushPendingScanResults(scanCallback);
    }
  }

  @Override
  public synchronized boolean startScan(ScanRequest request) {
    // The checks run in order: already scanning, no adapter, Bluetooth off, then no LE scanner;
    // each returns false without changing state.
    if (state == ScanState.SCANNING) {
      AppLog.debug(false, "Started scan, but it is currently scanning. NO-OP");
      return false;
    }
    if (bluetoothAdapter == null) {
      AppLog.info("No bluetooth adapter on this device, not starting scanning.");
      return false;
    }
    if (isBluetoothOff()) {
      AppLog.info("Bluetooth is off, not starting scanning");
      return false;
    }

    if (leScanner == null) {
      leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    if (leScanner == null) {
      AppLog.info("Bluetooth is disabled, not starting scanning");
      return false;
    }

    try {
      // Cleared so that failure handling for this start does not compare against a code from an
      // earlier run.
      lastErrorCode = null;

      List<ScanFilter> filters = buildScanFilters(request.getFilterSet());
      // The request decides the scan settings, given whether batching is still allowed.
      ScanSettings scanSettings = request.buildScanSettings(batchScanningSupported);

      final String msg =
          "Starting scan with "
              + filters.size()
              + " filters and "
              + request.toString();
      AppLog.debug(false, msg);

      leScanner.startScan(filters, scanSettings, scanCallback);

      // The request is stored only after the platform accepted the start, so restartScan never
      // replays a request that threw.
      this.request = request;
      AppLog.debug(false, "Started BLE scan.");
    } catch (Exception e) {
      AppLog.errorWithCause("Bluetooth is off, not starting scanning", e);
      // On an exception state stays as it was and -1 is reported, the same code used for unhandled
      // scan failures.
      callback.onScanError(-1);
      return false;
    }

    setState(ScanState.SCANNING);
    return true;
  }

  @Override
  public boolean isBatchScanning() {
    // Reports current batching support, which can turn false after a
    // SCAN_FAILED_FEATURE_UNSUPPORTED failure.
    return batchScanningSupported;
  }

  @Override
  public void destroy() {
    stop();
    AppLog.debug(false, "Destroyed.");
  }

  @Override
  public synchronized void stop() {
    if (state == ScanState.NOT_SCANNING) {
      return;
    }

    try {
      // The platform is asked to stop only while Bluetooth is on; otherwise only local state is
      // reset.
      if (state == ScanState.SCANNING
          && leScanner != null
          && bluetoothAdapter != null) {

        if (!isBluetoothOff()) {

          if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            // Flushing before stopScan hands over any queued batch results before the callback is
            // unregistered.
            flushPendingResults();
            leScanner.stopScan(scanCallback);
            AppLog.debug(false, "Stopped BLE scan");
          }
        }
      }
    } catch (Exception e) {
      AppLog.warnWithCause("BluetoothAdapter throws unexpected exception", e);
    }
    // State is reset even when stopping threw, so a later startScan is not blocked by a stale
    // SCANNING state.
    setState(ScanState.NOT_SCANNING);
  }

  private enum ScanState {
    SCANNING,
    NOT_SCANNING
  }
}
