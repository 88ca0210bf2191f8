// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.common.requirements;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Stand-in for the Estimote SDK's system requirement checks (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. 
 */
public final class SystemRequirements {
    private SystemRequirements() {
    }

    /** True when the device has Bluetooth and it is on. */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
