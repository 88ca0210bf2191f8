/*
 * Starts a beacon scanner for an API level; the declared return type allows null.
 */
package app.scanner

import beacon.tracking.BeaconScanner

interface ScannerStarter {
    fun start(apiLevel: Int): BeaconScanner?;
}
