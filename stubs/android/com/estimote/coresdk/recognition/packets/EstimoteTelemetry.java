// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Duration;
import com.estimote.coresdk.recognition.utils.Vector;

import java.util.Date;

/**
 * Stand-in for the Estimote SDK's EstimoteTelemetry (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Filled field by field by beacon.parser.TelemetryParser from three frames; the fields keep the one-letter names it (and its comments) use.
 */
public class EstimoteTelemetry {
    /** Time of the last data frame. */
    public Date b;
    /** RSSI of the last data frame. */
    public int c;
    /** Protocol version. */
    public int d;
    /** Full device identifier. */
    public DeviceId e;
    /** Reading the parser calls the magnetic field. */
    public double f;
    /** Reading the parser calls the voltage. */
    public double g;
    /** Vector of the full frame (signed byte × 2 / 127). */
    public Vector h;
    /** Acceleration of the short frame (signed byte / 128). */
    public Vector i;
    /** Power byte, null when the beacon sends 0xff. */
    public Integer j;
    /** 10-bit reading of the short frame. */
    public int k;
    /** Second interval of the full frame. */
    public Duration l;
    /** First interval of the full frame. */
    public Duration m;
    /** Interval of the short frame. */
    public Duration n;
    /** Flag bits 4-7 of the full frame. */
    public boolean[] o;
    /** Flag bits 0-1 of the full frame. */
    public boolean p;
    /** First motion bit. */
    public boolean q;
    /** Second motion bit. */
    public boolean r;
    /** Pressure (0 before protocol version 2). */
    public double s;

    public EstimoteTelemetry() {
    }
}
