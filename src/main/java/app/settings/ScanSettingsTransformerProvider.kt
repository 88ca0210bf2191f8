/*
 * Chooses the power-mode and callback-mode functions for a ScanSettingsTransformer from the
 * manufacturer name and the SDK version. Each function takes a ScanSettings.Builder and an untyped
 * value, sets options on the builder, and returns that same builder, so the functions can be
 * chained.
 */
package app.settings

import android.bluetooth.le.ScanSettings
import android.os.Build

import app.common.FilterSource

class ScanSettingsTransformerProvider constructor(
    private val sdkVersion: Int,
    private val manufacturerId: String
) {
    fun createSettingsTransformer(): FilterSource<ScanSettings?> {
        // Matching ignores case, so "Samsung" and "SAMSUNG" both select the Samsung power mode.
        val powerMode = if (isSamsung(manufacturerId)) samsungPowerMode() else defaultPowerMode();
        // API 23 (M) and above sets a callback type; earlier versions set the scan mode instead.
        val callbackMode = if (sdkVersion >= Build.VERSION_CODES.M) callbackMode() else legacyCallbackMode();

        return ScanSettingsTransformer(powerMode, callbackMode);
    }

    private fun isSamsung(manufacturer: String): Boolean = manufacturer.equals("samsung", true);

    private fun samsungPowerMode() = SamsungPowerModeTransformer::transform;

    private fun defaultPowerMode() = DefaultPowerModeTransformer::transform;

    private fun callbackMode() = ModernCallbackModeTransformer::transform;

    private fun legacyCallbackMode() = LegacyCallbackModeTransformer::transform;

    private object LegacyCallbackModeTransformer {
        @Suppress("DEPRECATION")
        fun transform(builder: ScanSettings.Builder, scanMode: Any?): ScanSettings.Builder = builder.run {
            // A missing or non-Int value falls back to low latency; for example, passing the
            // string "x" still sets low latency.
            setScanMode(scanMode as? Int ?: ScanSettings.SCAN_MODE_LOW_LATENCY);
        };
    };

    private object ModernCallbackModeTransformer {
        fun transform(builder: ScanSettings.Builder, callbackType: Any?): ScanSettings.Builder = builder.run {
            // A missing or non-Int value selects reporting of all matches.
            setCallbackType(callbackType as? Int ?: ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        };
    };

    private object DefaultPowerModeTransformer {
        fun transform(builder: ScanSettings.Builder, powerMode: Any?): ScanSettings.Builder = builder.run {
            // Balanced mode applies unless an Int is supplied.
            setScanMode(powerMode as? Int ?: ScanSettings.SCAN_MODE_BALANCED);
        };
    };

    private object SamsungPowerModeTransformer {
        @Suppress("DEPRECATION")
        fun transform(builder: ScanSettings.Builder, powerMode: Any?): ScanSettings.Builder = builder.run {
            // Null selects low-power mode; otherwise the value must be an Int.
            if (powerMode == null) setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            else setScanMode(powerMode as Int);

            // Every Samsung configuration also batches results with a 1000 ms report delay instead
            // of delivering them one by one.
            setReportDelay(1000);
        };
    };
}
