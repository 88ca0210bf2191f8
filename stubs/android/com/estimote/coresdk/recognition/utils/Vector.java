// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.utils;

/**
 * Stand-in for the Estimote SDK's Vector (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. 
 */
public class Vector {
    public final double x;
    public final double y;
    public final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
