/*
 * Picks a beacon scanner for a given Android API level. Lollipop through Oreo MR1 get an LeScanner
 * when the adapter supplies an LE scanner; every other case gets a ScanFailure with a reason. A
 * new settings transformer is created for each scanner, while the one filter source is shared by
 * all of them.
 */
package app.scanner

import android.bluetooth.le.ScanFilter
import android.os.Build

import beacon.tracking.BeaconScanner
import app.common.FilterSource
import app.settings.ScanSettingsTransformerProvider

class ScannerFactory constructor(
    private val bluetoothLeScannerProvider: BluetoothLeScannerProvider,
    private val scanSettingsTransformerProvider: ScanSettingsTransformerProvider,
    private val scanFiltersTransformer: FilterSource<MutableList<ScanFilter>>
) : ScannerStarter {

    override fun start(apiLevel: Int): BeaconScanner {
        return when (apiLevel) {
            // KitKat gets its own message; any level above Oreo MR1 falls to the generic branch,
            // so API 28 yields a failure whose message names 28.
            Build.VERSION_CODES.KITKAT -> ScanFailure("Unable to start scanner on KitKat Android version")
            Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1, Build.VERSION_CODES.M, Build.VERSION_CODES.N, Build.VERSION_CODES.N_MR1, Build.VERSION_CODES.O, Build.VERSION_CODES.O_MR1 -> createScanner()
            else -> ScanFailure("Unable to start scanner on this Android version (${apiLevel})")
        }
    }


    private fun createScanner(): BeaconScanner {
        // This is null when the adapter is absent or reports no LE scanner.
        val scanner = bluetoothLeScannerProvider.scanner;

        return if (scanner != null) LeScanner(scanner, scanSettingsTransformerProvider.createSettingsTransformer(), scanFiltersTransformer)
        else ScanFailure("Unable to create bluetooth LE scanner instance");
    }
}
