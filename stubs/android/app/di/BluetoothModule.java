/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.scanner.BluetoothLeScannerProvider;

/** The phone's Bluetooth: manager, adapter and LE scanner. */
public class BluetoothModule {

    private final Context context;

    public BluetoothModule(Context context) {
        this.context = context;
    }

    BluetoothManager provideBluetoothManager() {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    BluetoothAdapter provideBluetoothAdapter(BluetoothManager manager) {
        return manager.getAdapter();
    }

    BluetoothLeScannerProvider provideBluetoothLeScannerProvider(BluetoothAdapter adapter) {
        return new BluetoothLeScannerProvider(adapter);
    }
}
