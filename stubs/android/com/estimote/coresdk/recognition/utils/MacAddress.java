// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.utils;

/**
 * Stand-in for the Estimote SDK's MacAddress (the SDK is not served on Maven Central): a Bluetooth
 * hardware address as read from BluetoothDevice.getAddress(), e.g. "AA:BB:CC:DD:EE:FF".
 */
public class MacAddress {
    private final String address;

    private MacAddress(String address) {
        this.address = address;
    }

    public static MacAddress fromString(String address) {
        return new MacAddress(address == null ? "" : address.toUpperCase());
    }

    /** Colon-separated upper-case form. */
    public String toStandardString() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MacAddress && ((MacAddress) o).address.equals(address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return address;
    }
}
