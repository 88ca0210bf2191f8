/*
 * Supplies a BluetoothLeScannerProvider that BluetoothModule builds from the adapter returned by
 * its BluetoothAdapter provider. In DaggerScannerComponent that adapter provider is itself fed by
 * the BluetoothManager provider, so the first get() here can set off the whole manager-to-adapter
 * chain.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import app.scanner.BluetoothLeScannerProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * BluetoothLeScannerProvider factory.
 *
 */
public final class BluetoothScannerFactory implements Factory<BluetoothLeScannerProvider> {
    private final BluetoothModule bluetoothModule;

    private final Provider<BluetoothAdapter> bluetoothAdapter;

    public BluetoothScannerFactory(BluetoothModule bluetoothModule,
                                   Provider<BluetoothAdapter> bluetoothAdapter) {
        this.bluetoothModule = bluetoothModule;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public static Factory<BluetoothLeScannerProvider> create(BluetoothModule bluetoothModule,
                                                            Provider<BluetoothAdapter> bluetoothAdapter) {
        return new BluetoothScannerFactory(bluetoothModule, bluetoothAdapter);
    }

    @Override
    public BluetoothLeScannerProvider get() {
        // A null from the module does not reach the caller: checkNotNull throws a
        // NullPointerException with the message shown.
        BluetoothLeScannerProvider bluetoothLeScannerProvider = bluetoothModule.provideBluetoothLeScannerProvider(bluetoothAdapter.get());
        Preconditions.checkNotNull(bluetoothLeScannerProvider, "Cannot return null from a non-@Nullable @Provides method");
        return bluetoothLeScannerProvider;
    }
}
