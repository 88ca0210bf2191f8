package com.pelvedor.timetecandroid.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.pelvedor.timetecandroid.object.CameraPreview;
import com.pelvedor.timetecandroid.object.MediaUtils;

import java.nio.ByteBuffer;

/**
 * Barcode scanner screen opened by BeaconActivity (request 123). It shows the camera's picture and
 * hands each preview frame to the barcode detector; the first code read is handed back as a
 * Barcode in the "Barcode" extra with CommonStatusCodes.SUCCESS. Without a camera, or when left
 * with back, it closes with CommonStatusCodes.CANCELED.
 */
public class BarcodeCaptureActivity extends Activity implements Camera.PreviewCallback {
    public static final String BarcodeObject = "Barcode";

    private Camera camera;
    private BarcodeDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(CommonStatusCodes.CANCELED);
        // The starting screen picks the camera through the "frontcamera" preference; a phone
        // without that camera scans with its other one.
        boolean front = getSharedPreferences("MobileTimeTec", MODE_PRIVATE).getBoolean("frontcamera", false);
        camera = MediaUtils.openCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, this);
        if (camera == null) {
            camera = MediaUtils.openCamera(front ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT, this);
        }
        if (camera == null) {
            finish();
            return;
        }
        detector = new BarcodeDetector.Builder(this).build();
        CameraPreview preview = new CameraPreview(this);
        setContentView(preview);
        preview.setCamera(camera, false);
        camera.setPreviewCallback(this);
    }

    /** Preview frames come in the camera's default NV21 format. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFinishing()) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build();
        SparseArray<Barcode> barcodes = detector.detect(frame);
        if (barcodes.size() > 0) {
            setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra(BarcodeObject, barcodes.valueAt(0)));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (detector != null) {
            detector.release();
            detector = null;
        }
        super.onDestroy();
    }
}
