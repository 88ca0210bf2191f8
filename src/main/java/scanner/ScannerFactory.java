/*
 * Picks the scanner for the platform: SDK 21 and up uses the LE scanner API unless
 * FORCE_OLD_SCANNING_API is enabled, otherwise LegacyScanner is used.
 */
package scanner;

import android.content.Context;

import com.estimote.coresdk.scanning.scheduling.ScanScheduler;

import config.FeatureFlag;

public class ScannerFactory {

  public BeaconScanner createScanner(
    int sdkVersion,
    Context context,
    ScanScheduler.Callback callback) {

    if ((sdkVersion >= 21) && !FeatureFlag.FORCE_OLD_SCANNING_API.isEnabled(context)) {
      // BleScanner gets the application context, so it does not hold on to the caller's context.
      return new BleScanner(context.getApplicationContext(), callback);
    } else {
      return new LegacyScanner(context, callback);
    }
  }

}
