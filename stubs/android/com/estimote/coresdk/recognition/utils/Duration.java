// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.utils;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Estimote SDK's Duration (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. 
 */
public class Duration {
    public final TimeUnit unit;
    public final long value;

    public Duration(TimeUnit unit, long value) {
        this.unit = unit;
        this.value = value;
    }

    public long toSeconds() {
        return unit.toSeconds(value);
    }
}
