/*
 * Scan settings source built from two builder-transforming functions, one for power mode and one
 * for callback mode.
 */
package app.settings

import android.bluetooth.le.ScanSettings

import app.common.FilterSource

class ScanSettingsTransformer constructor(
    powerModeTransformer: (ScanSettings.Builder, Any?) -> ScanSettings.Builder,
    callbackModeTransformer: (ScanSettings.Builder, Any?) -> ScanSettings.Builder
) : FilterSource<ScanSettings?>
