/*
 * Declares a FilterSource of Android ScanFilter lists that takes ten transformers, one per packet
 * kind, such as iBeacon, Eddystone, telemetry, mesh, UWB and connectivity.
 */
package app.filter

import android.bluetooth.le.ScanFilter

import app.common.FilterSource

class ScanFilterBuilder constructor(
    toIBeaconFilterTransformer: FilterTransformer<Any?>,
    toEddystoneUuidFilterTransformer: FilterTransformer<Any?>,
    toTelemetryFilterTransformer: FilterTransformer<Any?>,
    toEstimoteLocationFilterTransformer: FilterTransformer<Any?>,
    toEstimoteMeshFilterTransformer: FilterTransformer<Any?>,
    toMirrorFilterTransformer: FilterTransformer<Any?>,
    toUwbFilterTransformer: FilterTransformer<Any?>,
    toNearableFilterTransformer: FilterTransformer<Any?>,
    toConnectivityFilterTransformer: FilterTransformer<Any?>,
    toEstimoteSecureFilterTransformers: FilterTransformer<Any?>
) : FilterSource<MutableList<out ScanFilter>> {

    /**
     * Interface with no members; its type parameter names the settings type a transformer works
     * with.
     */
    interface FilterTransformer<SETTINGS_TYPE>
}
