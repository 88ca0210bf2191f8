/*
 * Supplies the BluetoothManager straight from BluetoothModule.provideBluetoothManager, with no
 * other inputs, and throws a NullPointerException if the module returns null.
 */
package app.di;

import android.bluetooth.BluetoothManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * BluetoothManager factory.
 *
 */
public final class BluetoothManagerFactory implements Factory<BluetoothManager> {
    private final BluetoothModule bluetoothModule;

    public BluetoothManagerFactory(BluetoothModule bluetoothModule) {
        this.bluetoothModule = bluetoothModule;
    }

    public static Factory<BluetoothManager> create(BluetoothModule bluetoothModule) {
        return new BluetoothManagerFactory(bluetoothModule);
    }

    @Override
    public BluetoothManager get() {
        // Each call reaches the module again; only a caching wrapper around this factory makes the
        // manager a single instance.
        BluetoothManager bluetoothManager = bluetoothModule.provideBluetoothManager();
        Preconditions.checkNotNull(bluetoothManager, "Cannot return null from a non-@Nullable @Provides method");
        return bluetoothManager;
    }
}
