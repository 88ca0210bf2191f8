// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.observation.region.mirror;

/**
 * Stand-in for the Estimote SDK's MirrorRegion (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. A region is only an identifier here.
 */
public class MirrorRegion {
    private final String identifier;

    public MirrorRegion(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "MirrorRegion{identifier=" + identifier + '}';
    }
}
