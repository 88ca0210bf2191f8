package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's nearable type (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Only UNKNOWN is known here: types come from the cloud.
 */
public enum NearableType {
    UNKNOWN
}
