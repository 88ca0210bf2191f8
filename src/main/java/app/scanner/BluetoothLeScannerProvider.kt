/*
 * Reads the adapter's LE scanner on every access, giving null when the adapter is null or reports
 * none.
 */
package app.scanner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner

class BluetoothLeScannerProvider constructor(private val adapter: BluetoothAdapter?) {

    val scanner: BluetoothLeScanner?
        get() = adapter?.bluetoothLeScanner

}
