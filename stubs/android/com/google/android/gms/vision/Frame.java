// Stand-in for Play services' vision Frame (play-services-vision is not served on Maven Central); not that library: only the members the app calls.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * One camera picture handed to a detector: its pixels and size. The formats a camera preview gives
 * (NV21, NV16, YV12) all start with the luminance plane, one byte a pixel, row after row.
 */
public class Frame {
    private ByteBuffer imageData;
    private final Metadata metadata = new Metadata();

    /** The picture's luminance plane. */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
