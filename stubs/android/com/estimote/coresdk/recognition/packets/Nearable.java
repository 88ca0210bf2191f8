// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.NearableColor;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.util.Date;

/**
 * Stand-in for the Estimote SDK's Nearable (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. isBatteryLow() and isInBootloader() are its two flags.
 */
public class Nearable {
    public enum BatteryLevel {
        HIGH,
        MEDIUM,
        LOW,
        UNKNOWN
    }

    public enum FirmwareState {
        APP,
        BOOTLOADER
    }

    /** Identifier (16 hex digits). */
    public final String identifier;
    public final BeaconRegion region;
    public final FirmwareState firmwareState;
    /** Application firmware version. */
    public final String firmwareVersion;
    /** Hardware version. */
    public final String hardwareVersion;
    public final String bootloaderVersion;
    public final double temperature;
    public final Date timestamp;
    public final int rssi;
    public final boolean isMoving;
    public final double xAcceleration;
    public final double yAcceleration;
    public final double zAcceleration;
    public final long currentMotionStateDuration;
    public final long lastMotionStateDuration;
    public final BatteryLevel batteryLevel;
    public final BroadcastingPower power;
    /** Type, filled in from the cloud. */
    public NearableType type = NearableType.UNKNOWN;
    /** Colour, filled in from the cloud. */
    public NearableColor color = NearableColor.UNKNOWN;

    public Nearable(String identifier, BeaconRegion region, FirmwareState firmwareState, String hardwareVersion,
                    String firmwareVersion, String bootloaderVersion, double temperature, Date timestamp, int rssi,
                    boolean isMoving, double xAcceleration, double yAcceleration, double zAcceleration,
                    long currentMotionStateDuration, long lastMotionStateDuration, BatteryLevel batteryLevel,
                    BroadcastingPower power) {
        this.identifier = identifier;
        this.region = region;
        this.firmwareState = firmwareState;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.temperature = temperature;
        this.timestamp = timestamp;
        this.rssi = rssi;
        this.isMoving = isMoving;
        this.xAcceleration = xAcceleration;
        this.yAcceleration = yAcceleration;
        this.zAcceleration = zAcceleration;
        this.currentMotionStateDuration = currentMotionStateDuration;
        this.lastMotionStateDuration = lastMotionStateDuration;
        this.batteryLevel = batteryLevel;
        this.power = power;
    }

    /** True when the battery level reads LOW. */
    public boolean isBatteryLow() {
        return batteryLevel == BatteryLevel.LOW;
    }

    /** True when the nearable runs its bootloader instead of its application. */
    public boolean isInBootloader() {
        return firmwareState == FirmwareState.BOOTLOADER;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Nearable && ((Nearable) o).identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
