/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import android.bluetooth.le.ScanFilter;
import android.os.Build;

import java.util.List;

import app.common.FilterSource;
import calibration.AntennaBiasCorrection;
import app.scanner.BluetoothLeScannerProvider;
import app.scanner.ScannerFactory;
import app.scanner.ScannerStarter;
import app.settings.ScanSettingsTransformerProvider;
import beacon.tracking.BeaconScanner;

/** Starts the LE scanner for this phone's Android version. */
public class NetworkModule {

    @SuppressWarnings("unchecked")
    ScannerStarter provideScannerStarter(BluetoothLeScannerProvider scanner, ScanSettingsTransformerProvider settings,
                                         FilterSource<? extends List<ScanFilter>> filters) {
        return new ScannerFactory(scanner, settings, (FilterSource<List<ScanFilter>>) filters);
    }

    BeaconScanner provideBeaconScanner(ScannerStarter starter) {
        return starter.start(Build.VERSION.SDK_INT);
    }

    AntennaBiasCorrection provideAntennaBiasCorrection() {
        return new AntennaBiasCorrection() {};
    }
}
