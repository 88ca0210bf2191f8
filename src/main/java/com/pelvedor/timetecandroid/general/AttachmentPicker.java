/*
 * Builds chooser Intents that offer gallery and document apps, and optionally a camera capture
 * into a temporary JPEG under the external cache. It then handles the returned result and hands a
 * file path to FileSelectionListener. The expected order is getChooserIntent or getDocumentIntent
 * first, then onResult with the activity's result Intent. Both builders call reset and then record
 * the camera target in capturePath, which onResult later reads. onResult, scaleBitmap and
 * checkFileSize need the two-argument constructor, because only it sets listener, appPrefs,
 * languagePrefs and dialog.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.FilePathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttachmentPicker {

    private Context context;
    private SharedPreferences appPrefs, languagePrefs;
    private ClockingRemarkDialog dialog;
    private FileSelectionListener listener;

    /**
     * Holds the camera target path set while the chooser is built. For a picked file, onResult
     * overwrites it with the resolved path. It is the path that the listener receives.
     */
    public String capturePath;
    /**
     * Set only by saveCompressedBitmap, to the temporary file it writes.
     */
    public String savedPath;
    public File tempDir;
    /**
     * Holds the URI handed to the camera in getChooserIntent, or, after onResult, the URI the
     * picker returned.
     */
    public Uri photoUri;

    /**
     * These MIME type lists are meant to be passed as filetype, which ends up in EXTRA_MIME_TYPES
     * on the document intent.
     */
    public static final String[] ALL_DOC_TYPES = {"application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/msword", "text/plain", "image/*"};
    public static final String[] IMAGE_AND_PDF_TYPES = {"application/pdf", "image/jpg", "image/jpeg", "image/png"};
    public static final String[] IMAGE_TYPES = {"image/jpg", "image/jpeg", "image/png"};
    public static final String[] DOCUMENT_TYPES_WITH_BMP = {"application/pdf", "application/msword", "image/jpg", "image/jpeg", "image/png", "image/bmp"};

    public AttachmentPicker(Context context){
        this.context = context;
        this.tempDir = new File(context.getExternalCacheDir().getAbsolutePath() + "/TEMP/");
    }

    public AttachmentPicker(Context context, FileSelectionListener listener){
        this.context = context;
        this.listener = listener;
        this.tempDir = new File(context.getExternalCacheDir().getAbsolutePath() + "/TEMP/");
        appPrefs = context.getSharedPreferences("MobileTimeTec",Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language",Context.MODE_PRIVATE);
        dialog = new ClockingRemarkDialog(context);
    }


    public void reset(){
        this.capturePath = null;
        this.photoUri = null;
        this.savedPath = null;
    }

    public interface FileSelectionListener {
        void onFileSelected(String filePath, boolean isFromCamera);
    }

    /**
     * Gallery and document apps are added only when pickerOption is 0. Camera apps are added only
     * when addcamera is true and multipleAttachment is 0. The method returns null when no
     * installed app matches any collected intent.
     */
    public Intent getChooserIntent(int pickerOption, int multipleAttachment, String[] filetype, boolean addcamera) {
        reset();
        List<Intent> intentList = new ArrayList<>();
        Intent pickerIntent = null;
        Intent takePhotoIntent = null;

        if (pickerOption == 0) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent documentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // The document picker is pointed at the primary storage Download folder, both as its
            // data and as EXTRA_INITIAL_URI.
            Uri downloadUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F/");
            documentIntent.setDataAndType(downloadUri, "*/*");
            documentIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, downloadUri);

            documentIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            documentIntent.putExtra("android.content.extra.FANCY", true);
            documentIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            documentIntent.putExtra(Intent.EXTRA_MIME_TYPES, filetype);
            documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            addPackageIntents(intentList, galleryIntent);
            addPackageIntents(intentList, documentIntent);
        }

        if (addcamera && multipleAttachment == 0) {
            takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePhotoIntent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = null;
                // If the file can't be created, photoFile stays null and photoUri keeps the null
                // set by reset. The camera intent is still added, with a null EXTRA_OUTPUT.
                try {
                    photoFile = createCaptureFile();
                } catch (IOException ex) {
                    ex.getLocalizedMessage();
                }
                if (photoFile != null) {
                    // Get the URI of the temporary file
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            addPackageIntents(intentList, takePhotoIntent);
        }

        if (!intentList.isEmpty()) {
            // createChooser takes one main intent. The last collected one, which is the camera
            // when it was added, becomes that main intent, and the rest become
            // EXTRA_INITIAL_INTENTS. Because each intent is pinned to one package, every app shows
            // as its own entry.
            pickerIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), context.getString(R.string.btn_begin));
            pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pickerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }
        return pickerIntent;
    }

    /**
     * createTempFile adds random characters to the timestamp prefix, so two captures in the same
     * second still get different files. Recording capturePath here is what lets onResult find the
     * photo.
     */
    public File createCaptureFile() throws IOException {
        File tempDir = this.tempDir;
        if (!tempDir.exists())
            tempDir.mkdirs();
        File tempFile = File.createTempFile(buildFileName(), ".jpg", tempDir);
        String filePath = tempFile.getAbsolutePath();
        capturePath = filePath;
        return tempFile;
    }

    public Intent getDocumentIntent(String[] filetype, boolean addcamera) {
        reset();
        List<Intent> intentList = new ArrayList<>();
        Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.setType("file/*");
        fileIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, filetype);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        addPackageIntents(intentList, photoIntent);
        addPackageIntents(intentList, fileIntent);

        Intent cameraIntent = null;
        Intent chooserIntent = null;
        if (addcamera) {
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("return-data", true);
            File finalPath = createTimestampFile();
            capturePath = finalPath.getAbsolutePath();
            Uri fileUri = Uri.fromFile(finalPath);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            addPackageIntents(intentList, cameraIntent);
        }
        if (!intentList.isEmpty()) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), context.getString(R.string.btn_begin));
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }
        return chooserIntent;
    }

    /**
     * Returns a ".jpg" path under tempDir and does not create the file. Two calls in the same
     * second give the same path.
     */
    private File createTimestampFile() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        String TimeStamp = buildFileName();
        File path = new File(tempDir, TimeStamp + ".jpg");
        File dirPath = path.getParentFile();
        dirPath.mkdirs();
        return path;
    }

    /**
     * The name is "Title_" followed by the current local time in yyyyMMdd_HHmmss form, so its
     * resolution is one second.
     */
    public String buildFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "Title_" + sdf.format(new Date());
    }

    public boolean isEmptyResult(Intent data) {
        return (data == null || data.getData() == null || data.getData()
                .equals(Uri.fromFile(createTimestampFile())));
    }

    /**
     * For a camera result, the photo at capturePath is decoded, scaled, and rewritten in place as
     * a quality-100 JPEG. Any exception during this is swallowed, and the listener is still called
     * with capturePath. For a picked file, the URI is resolved to a path. When shouldCheckFileSize
     * is set, the listener is called only for a non-empty path within the size limit.
     */
    public void onResult(Intent data, boolean shouldCheckFileSize) {
        boolean isfromCamera;
        if (isEmptyResult(data)) {
            try {
                FileInputStream imageStream = null;
                imageStream = new FileInputStream(capturePath);
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                // The input stream is closed before the same path is opened for writing, because
                // the file is overwritten.
                imageStream.close();
                Bitmap scaledBitmap = scaleBitmap(bitmap);
                try (FileOutputStream out = new FileOutputStream(capturePath)) {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            isfromCamera = true;
            listener.onFileSelected(capturePath, isfromCamera);
        } else {
            photoUri = data.getData();
            capturePath = FilePathResolver.getPath(context, photoUri);

            if (shouldCheckFileSize){
                if (capturePath != null && !capturePath.equals("")) {
                    if (checkFileSize()) {
                        isfromCamera = false;
                        listener.onFileSelected(capturePath, isfromCamera);
                    } else { reset(); }
                }
            } else {
                isfromCamera = false;
                listener.onFileSelected(capturePath, isfromCamera);
            }
        }
    }

    public Bitmap scaleBitmap(Bitmap originalBitmap) {
        // The bound comes from the "maxsize" preference. Example with maxsize 1024: a 4000x3000
        // image has ratio 1.333, so the result is 1024x768. A 3000x4000 image gives 768x1024. A
        // square image takes the else branch and becomes 1024x1024. An image within the bound is
        // returned as the same object.
        int disWidth = appPrefs.getInt("maxsize", 0);
        int imageWidth = originalBitmap.getWidth();
        int imageHeight = originalBitmap.getHeight();
        if (imageWidth > disWidth || imageHeight > disWidth) {
            float ratio = (float) imageWidth / imageHeight;
            int newWidth;
            int newHeight;
            if (ratio > 1) {
                newWidth = disWidth;
                newHeight = (int) (disWidth / ratio);
            } else {
                newHeight = disWidth;
                newWidth = (int) (disWidth * ratio);
            }
            Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
            return newBitmap;
        }
        return originalBitmap;
    }

    /**
     * Unlike createCaptureFile, this uses mkdir, so only the last directory level is created. A
     * failed write is printed, and the file is still returned.
     */
    public File saveCompressedBitmap(Bitmap imagetoSave) throws IOException {
        File dirPath = this.tempDir;
        if (!dirPath.exists()) {
            dirPath.mkdir();
        }
        File imageFile = File.createTempFile(buildFileName(), ".jpg", dirPath);
        String localPath = imageFile.getAbsolutePath();
        savedPath = localPath;
        Bitmap bitmap = scaleBitmap(imagetoSave);

        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * One copy of the intent is added per matching activity, each pinned to its package with
     * setPackage. The list passed in is the one that gets filled and returned.
     */
    private List<Intent> addPackageIntents(List<Intent> list, Intent intent) {
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent packageIntent = new Intent(intent);
            packageIntent.setPackage(packageName);
            list.add(packageIntent);
            String msg = "Intent: " + intent.getAction() + " package: " + packageName;
        }
        return list;
    }

    /**
     * The size is divided by 1000 twice, giving decimal megabytes. For example, 10,500,000 bytes
     * becomes 10.5 MB and is rejected, while exactly 10,000,000 bytes gives 10.0, which passes. A
     * missing file has length 0 and passes. A null or empty path returns false without showing an
     * alert.
     */
    public boolean checkFileSize(){
        if (capturePath != null && !capturePath.equals("")) {
            File checkFile = new File(capturePath);
            long fileSize = checkFile.length();
            float kb = fileSize / 1000.0f;
            String temp = String.valueOf(kb);
            double fileMB = Double.parseDouble(temp);
            // Files larger than 10 MB are rejected with an alert
            if (fileMB / 1000 > 10) {
                // The alert text comes from languagePrefs, falling back to the bundled string
                // resources.
                dialog.showAlert(languagePrefs.getString("alert", context.getResources().getString(R.string.alert)),
                        languagePrefs.getString("msg_filesizeexceed", context.getResources().getString(R.string.msg_filesizeexceed)),
                        ClockingRemarkDialog.TYPE_ALERT, new ClockingRemarkDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
                return false;
            }
            return true;
        }
        return false;
    }

}
