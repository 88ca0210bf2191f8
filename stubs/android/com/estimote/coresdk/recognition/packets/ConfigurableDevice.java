// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

/**
 * Stand-in for the Estimote SDK's ConfigurableDevice (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. A device that advertises that it accepts a connection.
 */
public class ConfigurableDevice {
    public final DeviceType type;
    public final DeviceId deviceId;
    public final MacAddress macAddress;
    public final String firmwareVersion;
    public final String hardwareVersion;
    public final boolean batteryLow;
    public final boolean temperatureLow;
    public final int rssi;
    public final int txPower;
    public final long discoveryTime;

    public ConfigurableDevice(DeviceType type, DeviceId deviceId, MacAddress macAddress, String firmwareVersion,
                              String hardwareVersion, boolean batteryLow, boolean temperatureLow, int rssi,
                              int txPower, long discoveryTime) {
        this.type = type;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.batteryLow = batteryLow;
        this.temperatureLow = temperatureLow;
        this.rssi = rssi;
        this.txPower = txPower;
        this.discoveryTime = discoveryTime;
    }
}
