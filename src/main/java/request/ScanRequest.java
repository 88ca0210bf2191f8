package request;

import android.bluetooth.le.ScanSettings;

import scanfilter.ScanFilterSet;

/**
 * What one BLE scan looks for (the hardware filters) and how: scan mode and, when the device
 * batches, the report delay.
 */
public class ScanRequest {
    private final ScanFilterSet filterSet;
    private final int scanMode;
    private final long reportDelayMillis;

    public ScanRequest(ScanFilterSet filterSet, int scanMode, long reportDelayMillis) {
        this.filterSet = filterSet == null ? new ScanFilterSet() : filterSet;
        this.scanMode = scanMode;
        this.reportDelayMillis = reportDelayMillis;
    }

    public ScanFilterSet getFilterSet() {
        return filterSet;
    }

    public ScanSettings buildScanSettings(boolean batching) {
        ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(scanMode);
        if (batching && reportDelayMillis > 0) {
            builder.setReportDelay(reportDelayMillis);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return "ScanRequest{scanMode=" + scanMode + ", reportDelayMillis=" + reportDelayMillis + '}';
    }
}
