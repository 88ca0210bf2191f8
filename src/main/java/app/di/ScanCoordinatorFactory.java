/*
 * Supplies a ScanResultProvider through ScanModule, built from the BluetoothAdapter and
 * ScanSettingsTransformerProvider returned by its two providers. The factory holds only providers,
 * so neither input is created until get() is called. A null result from the module is refused with
 * a NullPointerException carrying the message shown.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import app.results.ScanResultProvider;
import app.settings.ScanSettingsTransformerProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanCoordinatorFactory implements Factory<ScanResultProvider> {
    private final ScanModule scanModule;

    private final Provider<BluetoothAdapter> bluetoothAdapter;

    private final Provider<ScanSettingsTransformerProvider> scanSettings;

    public ScanCoordinatorFactory(ScanModule scanModule,
                                  Provider<BluetoothAdapter> bluetoothAdapter,
                                  Provider<ScanSettingsTransformerProvider> scanSettings) {
        this.scanModule = scanModule;
        this.bluetoothAdapter = bluetoothAdapter;
        this.scanSettings = scanSettings;
    }

    public static Factory<ScanResultProvider> create(ScanModule scanModule,
                                                    Provider<BluetoothAdapter> bluetoothAdapter,
                                                    Provider<ScanSettingsTransformerProvider> scanSettings) {
        return new ScanCoordinatorFactory(scanModule, bluetoothAdapter, scanSettings);
    }

    @Override
    public ScanResultProvider get() {
        // The adapter comes from the same provider that BluetoothScannerFactory uses in the
        // component, so when that provider is memoized both see one adapter instance.
        ScanResultProvider scanResultProvider = scanModule.provideScanResultProvider(bluetoothAdapter.get(), scanSettings.get());
        Preconditions.checkNotNull(scanResultProvider, "Cannot return null from a non-@Nullable @Provides method");
        return scanResultProvider;
    }
}
