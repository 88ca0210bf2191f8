// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's nearable colour (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Only UNKNOWN is known here: colours come from the cloud.
 */
public enum NearableColor {
    UNKNOWN
}
