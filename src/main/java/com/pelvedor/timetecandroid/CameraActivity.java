/*
 * Opens the front or back camera, shows its preview with capture, switch and skip controls, and
 * saves one JPEG to the external cache. onCreate chooses the facing from the "frontcamera"
 * preference, sets the largest preview size and starts a 30 second timer. setupViews wires the
 * controls, and switchCamera runs it again to reopen the other camera. onPictureTaken saves the
 * bytes through saveImage, createImageFile and writeBytes, sets the result and finishes. The
 * camera is released in onPause and reopened in onResume.
 */
package com.pelvedor.timetecandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.object.CameraPreview;
import com.pelvedor.timetecandroid.object.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Takes one photo and returns its file path in the "com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH"
 * extra with RESULT_OK. Back, timeout, skip and a photo that cannot be saved finish without a path
 * and record "cameraback" or "cameraskip" in the "MobileTimeTec" preferences.
 */
public class CameraActivity extends Activity implements PictureCallback{

    private Context context = this;
    
    private Camera camera;
    private CameraInfo cameraInfo;
    private CameraPreview cameraPreview;
    
    private SharedPreferences preferences, languagePreferences;
    
    private ImageView captureButton, switchButton;
    
    /**
     * switching tells setupViews to flip the facing and reopen the camera; capturing blocks
     * further capture taps once a picture has been requested.
     */
    private boolean switching = false, capturing = false;
    /**
     * Static, so it keeps the facing of the most recently opened camera for any code reading
     * CameraActivity.isFrontCamera, even after this activity ends.
     */
    public static boolean isFrontCamera = false;
    
    private TextView hintText, skipText;
    
    /**
     * Started in onCreate; skip and onPictureTaken cancel it so its onFinish does not later write
     * "cameraback".
     */
    private CountDownTimer timer;
    
    @Override
    public void onBackPressed() {
        
        // Back records "cameraback" and finishes with the RESULT_CANCELED set in onCreate.
        preferences.edit().putBoolean("cameraback", true).apply();
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePreferences = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        
        String language = preferences.getString("language", "en");
        // Language codes "ar" and "fa" get their own layout; any other code, including the default
        // "en", uses the standard one.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            setContentView(R.layout.activity_camera_ar);
        } else {
            setContentView(R.layout.activity_camera);
        }
        
        // Default result, so every exit that does not reach setResultImagePath returns
        // RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        
        cameraInfo = new CameraInfo();
        
        boolean useFrontCamera = preferences.getBoolean("frontcamera", false);
        // The front camera is used only when the preference asks for it and the device reports a
        // front camera; otherwise the back camera is used.
        if (useFrontCamera) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                isFrontCamera = true;
            } else {
                cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                isFrontCamera = false;
            }
        } else {
            cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            isFrontCamera = false;
        }
        
        camera = MediaUtils.openCamera(cameraInfo.facing, this);
        
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> cameraSizes = camera.getParameters().getSupportedPreviewSizes();
        
        // Pick the largest supported preview size
        Camera.Size previewSize = cameraSizes.get(0);
        // Sizes are compared by pixel area, keeping the first of equal ones; e.g. 640x480 (307200)
        // loses to 1280x720 (921600).
        for (int i = 1; i < cameraSizes.size(); i++) {
            if ((cameraSizes.get(i).width * cameraSizes.get(i).height) > (previewSize.width * previewSize.height)) {
                previewSize = cameraSizes.get(i);
            }
        }
        parameters.setJpegQuality(100);
        if (previewSize != null) {
            String Tag = "initPreview: width  = " + previewSize.width + " height = " + previewSize.height;
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // The picture size copies the preview size, so when the camera accepts it the saved
            // photo has the preview's dimensions.
            parameters.setPictureSize(previewSize.width, previewSize.height);
            
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException ex) {
                // Parameters the camera rejects are ignored
            }
        }
            
        if (MediaUtils.isCameraOpen(camera)) {
            setupViews();
            
            // 30000 ms in total with 1000 ms ticks; the ticks do nothing, and on expiry the
            // activity records "cameraback" and finishes, as Back does.
            timer = new CountDownTimer(30000, 1000) {
                @Override
                public void onFinish() {
                    preferences.edit().putBoolean("cameraback", true).apply();
                    finish();
                }
    
                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
            
        } else {
            this.finish(); // cannot open the camera, exit.
        }
    }
    
    private void setupViews() {
        
        cameraPreview = (CameraPreview) findViewById(R.id.camerapreview);
        
        hintText = (TextView) findViewById(R.id.tv_hint);
        // The hint follows the "frontcamera" preference, not the camera currently open, so it
        // stays the same after a switch.
        if (preferences.getBoolean("frontcamera", false)) {
            hintText.setText(languagePreferences.getString("msg_hintclocking", getResources().getString(R.string.msg_hintclocking)));
        } else {
            hintText.setText(languagePreferences.getString("msg_hintsupvclocking", getResources().getString(R.string.msg_hintsupvclocking)));
        }
        
        // On a switch both branches invert the facing, so back becomes front and front becomes
        // back; the preference only changes which case is tested first.
        if (switching) {
            switching = false;
            if (preferences.getBoolean("frontcamera", false)) {
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    cameraInfo.facing = CameraInfo.CAMERA_FACING_BACK;
                    isFrontCamera = false;
                } else {
                    cameraInfo.facing = CameraInfo.CAMERA_FACING_FRONT;
                    isFrontCamera = true;
                }
            } else {
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    cameraInfo.facing = CameraInfo.CAMERA_FACING_FRONT;
                    isFrontCamera = true;
                } else {
                    cameraInfo.facing = CameraInfo.CAMERA_FACING_BACK;
                    isFrontCamera = false;
                }
            }
            // Opens the newly chosen camera; switchCamera has already released the old one.
            camera = MediaUtils.openCamera(cameraInfo.facing, CameraActivity.this);
            cameraPreview.setCamera(camera, true);
        } else {
            cameraPreview.setCamera(camera, false);
        }
        
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchCamera();
            }
        });
        
        // The switch button is shown only on devices reporting a front camera; otherwise it stays
        // invisible and unclickable, so switchCamera is never reached.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchButton.setClickable(true);
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setClickable(false);
            switchButton.setVisibility(View.INVISIBLE);
        }

        captureButton = (ImageView) findViewById(R.id.iv_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!capturing) {
                    takePicture();
                }
            }
        });
        // Dims the button to half opacity while pressed and restores it on any other action;
        // returning false leaves the event unconsumed so the click listener still fires.
        captureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else {
                    view.setAlpha(1f);
                }
                return false;
            }
        });
        
        // Skip the photo and close the camera
        skipText = (TextView) findViewById(R.id.tv_skip);
        skipText.setText(languagePreferences.getString("skip", getResources().getString(R.string.skip)));
        skipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling first keeps the timer's onFinish from running after the skip.
                timer.cancel();
                preferences.edit().putBoolean("cameraskip", true).apply();
                finish();
            }
        });
    }
    
    private void switchCamera() {
        
        // The old camera is stopped and released before setupViews opens the other facing, and the
        // preview is removed as its holder's callback before setCamera is called again with the
        // new camera.
        camera.stopPreview();
        releaseCamera();
        cameraPreview.getHolder().removeCallback(cameraPreview);
        switching = true;
        setupViews();
    }
    
    public void takePicture() {
        if(camera != null) {
            
            // enableShutterSound exists only from API 17.
            if (Build.VERSION.SDK_INT >= 17) {
                camera.enableShutterSound(true);
            }
            // This activity is the JPEG callback, so onPictureTaken receives the bytes; capturing
            // stays true because the activity finishes there.
            camera.takePicture(null,null,this);
            capturing = true;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause so the camera is free while the activity is hidden; onResume
        // reopens it.
        releaseCamera();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // cameraPreview is set only by setupViews, so this reopens a camera released in onPause
        // only after the views exist, using the facing last chosen.
        if (camera == null && cameraPreview != null) {
            camera = MediaUtils.openCamera(cameraInfo.facing, this);
            cameraPreview.setCamera(camera, false);
        }
    }
    
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
        
    @Override
    public void onPictureTaken(byte[] cameraData, Camera camera) {

        timer.cancel();
        // A null path means the file could not be created or written; then "cameraback" is
        // recorded and the result stays RESULT_CANCELED.
        String imagePath = saveImage(cameraData);
        if (imagePath != null) {
            this.setResultImagePath(imagePath);
        } else {
            preferences.edit().putBoolean("cameraback", true).apply();
        }
        
        this.finish();
    }
    
    private String saveImage(byte[] cameraData) {
        String imagePath;
        File file = createImageFile(context);

        // createImageFile gives null when the TEMP folder cannot be made, and writeBytes gives
        // false on any IOException; either case returns null.
        if (file == null || !writeBytes(cameraData, file)) {
            return null;
        }
        // Get the image file path
        imagePath = file.getAbsolutePath();
        return imagePath;
    }
    
    /**
     * Returns true only when open, write and close all succeed; close runs in finally even when
     * write throws, and an IOException from any of them gives false.
     */
    public boolean writeBytes(byte[] data, File file) {
        boolean success = false;
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                output.write(data);
            } finally {
                output.close();
            }
            success = true;
        } catch (IOException ignored) {
        }
        return success;
    }

    private void setResultImagePath(String imagePath) {
        Intent result = new Intent();
        // Only the absolute path is returned; the photo stays in the cache folder.
        result.putExtra("com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH", imagePath);
        setResult(RESULT_OK, result);
    }

    /**
     * Returns a file named after the current date and time in a TEMP folder under the external cache,
     * or null if that folder cannot be created.
     */
    public static File createImageFile(Context context) {
        File storageDir = new File(context.getExternalCacheDir(), "/TEMP/"); // Where to put the image
        
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null; // Cannot create directory
            }
        }
        // Names have one-second resolution, so two photos taken in the same second map to the same
        // file name: IMG_, an 8-digit date, an underscore and a 6-digit time.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()); // Gets the timestamp
        return new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"); // Creates image filename with timestamp
    }
}
