/*
 * Supplies a BluetoothAdapter by asking its provider for the BluetoothManager and passing that
 * manager to BluetoothModule.provideBluetoothAdapter on each get() call.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * BluetoothAdapter factory.
 *
 */
public final class BluetoothAdapterFactory implements Factory<BluetoothAdapter> {
    private final BluetoothModule bluetoothModule;

    private final Provider<BluetoothManager> bluetoothManagerProvider;

    public BluetoothAdapterFactory(BluetoothModule bluetoothModule,
                                   Provider<BluetoothManager> bluetoothManagerProvider) {
        this.bluetoothModule = bluetoothModule;
        this.bluetoothManagerProvider = bluetoothManagerProvider;
    }

    public static Factory<BluetoothAdapter> create(BluetoothModule bluetoothModule,
                                                  Provider<BluetoothManager> bluetoothManagerProvider) {
        return new BluetoothAdapterFactory(bluetoothModule, bluetoothManagerProvider);
    }

    @Override
    public BluetoothAdapter get() {
        // Unlike the sibling factories, this makes no null check, so a null adapter from the
        // module is returned to the caller as is.
        return bluetoothModule.provideBluetoothAdapter(bluetoothManagerProvider.get());
    }
}
