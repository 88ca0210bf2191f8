// Stand-in for Play services' vision BarcodeDetector (play-services-vision is not served on Maven Central); not that library: only the members the app calls. ZXing does the decoding.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;
import java.util.Collections;

/** Finds the barcode in a camera picture (any format ZXing reads: QR, Data Matrix, Code 128, EAN …). */
public class BarcodeDetector {
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    /**
     * The barcodes in the frame, keyed from 0: the one ZXing reads, or none. Its corner points are
     * the points ZXing locates it by (a QR code's finder patterns, a linear code's ends).
     */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        byte[] pixels = new byte[data.remaining()];
        data.get(pixels);
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(pixels, width, height, 0, 0, width, height, false))));
            ResultPoint[] points = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
            Point[] corners = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                corners[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            found.put(0, new Barcode(result.getText(), result.getText(), corners));
        } catch (ReaderException e) {
            // no readable barcode in this picture
        } finally {
            reader.reset();
        }
        return found;
    }

    public void release() {
        reader.reset();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
