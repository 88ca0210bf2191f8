package com.pelvedor.timetecandroid.object;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Photo helpers for the clocking and profile screens: opening the camera, turning and scaling a
 * picture, saving it as a JPEG file and finding the file again from its Uri.
 */
public class MediaUtils {

    /** Opens the first camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*), or null. */
    public static Camera openCamera(int facing, Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static boolean isCameraOpen(Camera camera) {
        return camera != null;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales the picture down so its longer side is maxSize pixels; a picture within maxSize, or a
     *  maxSize of 0 or less, is kept. */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (maxSize <= 0 || (bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize)) return bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = (int) (maxSize / ratio);
        } else {
            height = maxSize;
            width = (int) (maxSize * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        return scaleBitmap(bitmap, maxSize);
    }

    /** Writes the picture as a JPEG into the app's picture folder and returns the file's Uri. */
    public Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null) dir = context.getCacheDir();
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    public Uri saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmapToUri(context, bitmap);
    }

    public String getFilePathFromUri(Context context, Uri uri) throws URISyntaxException {
        return FilePathResolver.getPathFromUri(context, uri);
    }

    public String getPath(Context context, Uri uri) throws URISyntaxException {
        return FilePathResolver.getPathFromUri(context, uri);
    }
}
