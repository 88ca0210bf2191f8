/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;

import app.results.ScanResultProvider;
import app.settings.ScanSettingsTransformerProvider;

/** The scan results of the adapter. */
public class ScanModule {

    ScanResultProvider provideScanResultProvider(BluetoothAdapter adapter, ScanSettingsTransformerProvider settings) {
        return new ScanResultProvider();
    }
}
