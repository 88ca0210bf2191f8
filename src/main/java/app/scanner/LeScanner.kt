/*
 * Beacon scanner built from an Android BluetoothLeScanner plus sources for scan settings and the
 * scan filter list.
 */
package app.scanner

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

import beacon.tracking.BeaconScanner
import app.common.FilterSource

class LeScanner constructor(
    bluetoothLeScanner: BluetoothLeScanner,
    scanSettingsTransformer: FilterSource<ScanSettings?>,
    scanFiltersTransformer: FilterSource<MutableList<ScanFilter>>
) : BeaconScanner
