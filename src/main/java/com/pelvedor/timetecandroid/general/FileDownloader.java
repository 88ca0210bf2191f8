/*
 * Downloads a file named by a URL on an AsyncTask and then opens it. Images are shown in a
 * full-screen zoomable dialog, and documents open through an ACTION_VIEW chooser. startDownload
 * must run first: it derives baseName, extension, fileName and saveDirectory from the URL into
 * shared fields that the task reads. The task's background methods store the file and set
 * downloadedUri. They return a status string such as "success", "timeout" or "wronghost", which
 * onPostExecute turns into an error dialog, a retry choice or opening the file. Localized texts
 * come from SharedPreferences, with string resources as fallback.
 */
package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.pelvedor.timetecandroid.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

public class FileDownloader {

    private Uri downloadedUri;
    /**
     * Message texts loaded once in the constructor and used by the dialogs in onPostExecute and
     * openDownloadedFile.
     */
    private String cantFindHostMessage;
    private String cantConnectMessage;
    private String errorTitle;
    private String timeoutTitle;
    private String timeoutMessage;
    private String fileName;
    private String baseName;
    private String unsupportedFileMessage;
    private String handbookTitle;
    /**
     * Lower-case extension without the dot; it chooses the viewer in openDownloadedFile and the
     * MIME type for DownloadManager.
     */
    private String extension;
    /**
     * A relative path for MediaStore RELATIVE_PATH on Android 10+ when saving to Downloads,
     * otherwise an absolute file-system directory.
     */
    private String saveDirectory;
    private String folderName;
    private boolean useDownloadsFolder;
    Dialog progressDialog;
    private Context context;
    private DialogHelper dialogHelper;
    /**
     * Static, so it is shared by every FileDownloader. An image that fails to decode triggers a
     * re-download while this is not 3: from 1 it retries at 1 and 2, then stops at 3. Nothing here
     * resets it.
     */
    private static int retryCount = 1;
    private SharedPreferences prefs;
    private String url;
    /**
     * True runs the HttpURLConnection paths; false hands the work to the system DownloadManager.
     */
    private boolean useInternalTask = true;

    /**
     * folderName is appended right after "/TimeTec" with no separator added, so "/Handbook" gives
     * ".../TimeTec/Handbook".
     */
    public FileDownloader(Context context, boolean useDownloadsFolder, String folderName) {
        this.context = context;
        this.useDownloadsFolder = useDownloadsFolder;
        this.folderName = folderName;
        dialogHelper = new DialogHelper(context);
        context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        // Each text is read under its key from the "MobileTimetec_Language" preferences, falling
        // back to the bundled string resource when the key is absent.
        prefs = context.getSharedPreferences("MobileTimetec_Language",
                Context.MODE_PRIVATE);
        errorTitle = prefs.getString("error",
                context.getResources().getString(R.string.error));
        cantConnectMessage = prefs.getString("conn_cantconnect_error",
                context.getResources().getString(R.string.conn_cantconnect_error));
        cantFindHostMessage = prefs
                .getString("conn_cantfindhost_error",
                        context.getResources().getString(
                                R.string.conn_cantfindhost_error));
        timeoutTitle = prefs.getString("titletimeout", context.getResources().getString(R.string.titletimeout));
        timeoutMessage = prefs.getString("msgtimeout", context.getResources().getString(R.string.msgtimeout));
        unsupportedFileMessage = prefs.getString("msg_file_not_supported", context.getResources().getString(R.string.msg_file_not_supported));
        handbookTitle = prefs.getString("employeeHandbook", context.getResources().getString(R.string.employeehandbook));


        // The progress dialog is built once here and reused by every task through showProgress.
        setProgressDialog(new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar));
    }

    private Uri getExistingFileUri() {
        File directory = new File(saveDirectory);
        if (!directory.exists()) {
            return null; // Directory does not exist
        }

        // Reconstruct the file name as if it were downloaded
        String fileName = FilenameUtils.getName(url);
        File file = new File(directory, fileName);
        if (!file.exists()) {
            return null;
        }
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", file) : Uri.fromFile(file);
    }

    /**
     * Shows an already decoded bitmap full screen in a PhotoView, so the layout's spinner is
     * hidden at once. Tapping the image closes the dialog. A null bitmap shows nothing.
     */
    private void showImage(Bitmap bitmap) {
        if (bitmap != null) {
            View dialogview = LayoutInflater.from(context).inflate(R.layout.custom_imageview, null);
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            PhotoView photoView = (PhotoView) dialogview.findViewById(R.id.photo_view);
            ProgressBar progressBar = dialogview.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            photoView.setImageBitmap(bitmap);
            dialog.setContentView(dialogview);
            dialog.show();

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * Removes a partial or empty file after a failure, so that the exists() check in
     * downloadToFile does not later reuse it as a finished download.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    // Copies the whole reply into the download's file or MediaStore entry and closes both.
    private static void copy(InputStream input, OutputStream output) throws IOException {
        // Try-with-resources closes both streams even when reading or writing throws.
        try (InputStream in = input; OutputStream out = output) {
            byte[] data = new byte[4096];
            int count;

            // read returns -1 at end of stream and may fill less than the 4096-byte buffer, so
            // only count bytes are written each round.
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        }
    }
    /**
     * Storage and network work runs in doInBackground, and the UI steps run on the main thread
     * before and after it. An AsyncTask instance runs only once, so every retry creates a new
     * DownloadTask.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Downloads-folder path. Android 10+ first looks for a MediaStore entry with the same base
         * name, and older versions look for the file on disk. Either way "success" is returned
         * without network access when the file is already there.
         */
        private String downloadByVersion() {
            downloadedUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                downloadedUri = findDownloadUri();
                if(downloadedUri == null) {
                    // File not found, download it
                    return downloadToMediaStore();
                }

            } else {
                downloadedUri = getExistingFileUri();
                if (downloadedUri == null){
                    // File not found, download it
                    return downloadToFile();
                }
            }
            return "success";
        }

        /**
         * Writes the reply to saveDirectory/fileName. It returns "wronghost" when the file can't
         * be created, the server's status line on a non-200 reply, "timeout" on any exception, and
         * "success" otherwise.
         */
        private String downloadToFile() {
            File directory = new File(saveDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File file = null;
            try {
                URL url = new URL(FileDownloader.this.url);
                file = new File(directory, fileName);
                // An existing file is reused instead of being downloaded again
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        deleteFile(file);
                        return "wronghost"; // File creation failed
                    }

                    // Open a connection and check response
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        connection.connect();
                        // For a 404 this returns "Server returned HTTP 404 Not Found", which
                        // onPostExecute sends to its silent default case. A 503 contains "Service
                        // Unavailable" and becomes "servererror" instead.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            deleteFile(file);
                            return "Server returned HTTP " + connection.getResponseCode()
                                    + " " + connection.getResponseMessage();
                        }

                        copy(connection.getInputStream(), new FileOutputStream(file));
                    } finally {
                        connection.disconnect();
                    }
                }

                // Set downloadedUri based on Android version
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    downloadedUri = FileProvider.getUriForFile(context, context.getApplicationContext()
                            .getPackageName() + ".provider", file);
                } else {
                    downloadedUri = Uri.fromFile(file);
                }

                return "success";
            } catch (ConnectException e) {
                deleteFile(file);
                e.getMessage();
                return "timeout";
            } catch (Exception exception) {
                exception.getMessage();
                deleteFile(file);
                return "timeout";
            }
        }


        /**
         * Enqueues the download with the system DownloadManager and returns "success" at once.
         * downloadedUri stays null, so onPostExecute opens nothing; the system notification
         * reports completion.
         */
        private String downloadByDownloadManager() {
            DownloadManager downloadManager = null;
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));

            String description = url + " | " + extension.substring(1);

            request.setDescription(fileName);
            request.setTitle(fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // The file goes to the public Downloads directory under "/TimeTec" + folderName +
            // fileName, joined with no separator added.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    "/TimeTec" + folderName + fileName);

            // get download service and enqueue file
            downloadManager = (DownloadManager) context
                    .getSystemService(context.DOWNLOAD_SERVICE);

            // The MIME type comes from the extension: pdf, apk and the listed office and text
            // types get their own types. Any other extension is sent as "image/" + extension, so
            // "png" becomes "image/png".
            if (extension.equalsIgnoreCase("pdf")) {
                request.setMimeType("application/" + extension);
            } else if (extension.equalsIgnoreCase("apk")) {
                request.setMimeType("application/vnd.android.package-archive");
            } else {
                if (extension.equalsIgnoreCase("doc")) {
                    request.setMimeType("application/msword");
                } else if (extension.equalsIgnoreCase("docx")) {
                    request.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (extension.equalsIgnoreCase("xls")) {
                    request.setMimeType("application/vnd.ms-excel");
                } else if (extension.equalsIgnoreCase("xlsx")) {
                    request.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                } else if (extension.equalsIgnoreCase("ppt")) {
                    request.setMimeType("application/mspowerpoint");
                } else if (extension.equalsIgnoreCase("pptx")) {
                    request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                } else if (extension.equalsIgnoreCase("txt")) {
                    request.setMimeType("text/plain");
                } else {
                    request.setMimeType("image/" + extension);
                }
            }
            request.allowScanningByMediaScanner();
            // Both Wi-Fi and mobile data may carry the transfer.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            downloadManager.enqueue(request);

            return "success";
        }

        /**
         * Scans every MediaStore Downloads row and compares its display name without extension to
         * baseName, ignoring case, so "GUIDE.PDF" matches "Guide". The loop runs to the end, so
         * the last matching row wins. It returns null when nothing matches or the query returns
         * null.
         */
        private  Uri findDownloadUri() {
            Uri contentUri = null;
            ContentResolver contentResolver = context.getContentResolver();

            String[] projection = {
                    MediaStore.Downloads.DISPLAY_NAME,
                    MediaStore.Downloads._ID
            };

            Cursor cursor = contentResolver.query(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        int fileNameColumn = cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME);
                        int idColumn = cursor.getColumnIndex(MediaStore.Downloads._ID);

                        String fileName = cursor.getString(fileNameColumn);
                        String baseNameWithoutExtension = FilenameUtils.removeExtension(fileName);

                        if (baseNameWithoutExtension.equalsIgnoreCase(baseName)) {
                            int id = cursor.getInt(idColumn);
                            contentUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return contentUri;
        }

        /**
         * Android 10+ download into the Downloads collection. It first inserts a row with a
         * display name, a relative path and a MIME type, then streams the HTTP body into that
         * row's output stream. A failed insert returns "wronghost". A non-200 reply or an
         * exception deletes the row.
         */
        public String downloadToMediaStore() {
            String timeOut = "timeout";
            String wrongHost = "wronghost";
            String title = FilenameUtils.getBaseName(url);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, title);
            values.put(MediaStore.Downloads.RELATIVE_PATH, saveDirectory);
            // For an http(s) URL, getMimeType takes the extension branch, so ".../Guide.pdf" gives
            // "application/pdf"; an unknown extension gives null.
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(Uri.parse(url)));
            Uri pathUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
            ContentResolver resolver = context.getContentResolver();
            downloadedUri = resolver.insert(pathUri, values);
            if (downloadedUri == null) {
                return wrongHost;
            }
            try {
                URL urlObj = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
                try {
                    connection.connect();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        resolver.delete(downloadedUri, null, null);
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }
                    copy(connection.getInputStream(), resolver.openOutputStream(downloadedUri));
                } finally {
                    connection.disconnect();
                }

            } catch (ConnectException e) {
                resolver.delete(downloadedUri, null, null);
                e.getMessage();
                return timeOut;
            } catch (Exception exception) {
                resolver.delete(downloadedUri, null, null);
                exception.getMessage();
                return timeOut;
            } finally {
                values.clear();
                values.put(MediaStore.Downloads.IS_PENDING, 0);
                resolver.update(downloadedUri, values, null, null);
            }
            return "success";
        }
        /**
         * params is ignored; every input comes from fields set by startDownload. The internal task
         * with Downloads uses downloadByVersion, the internal task without it writes to the app
         * folder, and anything else goes through DownloadManager.
         */
        @Override
        protected String doInBackground(String... params) {

            if (useInternalTask) {
                if (useDownloadsFolder) {
                    return downloadByVersion();
                } else {
                    return downloadToFile();
                }
            } else {
                return downloadByDownloadManager();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            String serverError = "servererror";
            int mType = 0;
            showProgress(false);
            // A 503 status line, "Server returned HTTP 503 Service Unavailable", is turned into
            // "servererror" so it gets the cannot-connect dialog.
            if (result.contains("Service Unavailable")) {
                result = serverError;
            }

            // Status to action code: "success" 0, "wronghost" 1, "timeout" 2, "servererror" 3, and
            // any other text -1.
            switch (result) {
                case "success":
                    mType = 0;
                    break;
                case "timeout":
                    mType = 2;
                    break;
                case "servererror":
                    mType = 3;
                    break;
                case "wronghost":
                    mType = 1;
                    break;
                default:
                    mType = -1;
                    break;
            }


            switch (mType) {
                case 1:
                    dialogHelper.showConfirmDialog(errorTitle, cantFindHostMessage, DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
                    break;
                case 3:
                    dialogHelper.showConfirmDialog(errorTitle, cantConnectMessage, DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
                    break;
                // Opens the file only when a Uri was set; the DownloadManager path leaves it null.
                // A missing viewer app is ignored.
                case 0:
                    if (downloadedUri != null) {
                    try {
                        openDownloadedFile();
                    } catch (ActivityNotFoundException activityNotFoundE) {
                    }
                }
                break;
                // Retry runs a new task with the same URL fields, because the finished one can't
                // be executed again.
                case 2:
                    dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new DialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            new DownloadTask().execute();
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                        }
                    });
                    break;
                // Any other status, such as a 404 line, shows no dialog; the main thread just
                // sleeps 500 ms.
                default:
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.getLocalizedMessage();
                    }
            }
        }


        /**
         * Runs on the main thread before doInBackground: it shows the progress dialog and clears
         * the previous Uri.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
            downloadedUri = null;
        }

        /**
         * Picks a viewer by extension: listed image types are decoded here, listed document types
         * go to an external app, and everything else gets the unsupported-file dialog.
         */
        public void openDownloadedFile() {
            try {
                Bitmap bitmap = null;
                switch (extension) {
                    case "jpg":
                    case "jpeg":
                    case "png":
                    case "bmp":
                        try {
                            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(downloadedUri, "r");
                            bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                            parcelFileDescriptor.close();

                            // A failed decode is treated as a corrupt download. The file on disk
                            // is deleted, and on Android 10+ Downloads the MediaStore row too, so
                            // the next task cannot find and reuse it. The task then runs again
                            // within the retryCount limit.
                            if (bitmap == null) {
                                File fileToDelete = new File(saveDirectory, fileName);
                                deleteFile(fileToDelete);
                                if (useDownloadsFolder && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    context.getContentResolver().delete(downloadedUri, null, null);
                                }
                                if (retryCount != 3) {
                                    new DownloadTask().execute();
                                    retryCount++;
                                }
                            } else {
                                showImage(bitmap);
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "pdf":
                    case "docx":
                    case "doc":
                    case "xls":
                    case "xlsx":
                    case "ppt":
                    case "pptx":
                    case "txt":
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(ext);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            if (mimeType == null) {
                                mimeType = "*/*";
                            }
                        }
                        intent.setDataAndType(downloadedUri, mimeType);
                        context.startActivity(Intent.createChooser(intent, "Choose an Application to view."));
                        break;
                    default:
                        dialogHelper.showConfirmDialog(handbookTitle, unsupportedFileMessage,
                                DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                        break;
                }
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Content Uris ask the ContentResolver for their type. Any other Uri is matched by its
     * lower-cased extension in MimeTypeMap, which may give null.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String fileExtension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Shows only the R.layout.avi content, on a transparent window with no dimming. It must run
     * before showProgress, and the constructor calls it.
     */
    public void setProgressDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        progressDialog.setContentView(inflater.inflate(R.layout.avi, null));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.getWindow().setDimAmount(0);
    }

    public void showProgress(boolean show) {
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    public void startDownload(String url) {
        Uri urli = Uri.parse(url);
        downloadedUri = null;
        this.url = url;
        baseName = FilenameUtils.getBaseName(url);
        // getFileExtensionFromUrl returns the extension without the dot, or an empty string when
        // the URL has none.
        extension = MimeTypeMap.getFileExtensionFromUrl(urli.toString())
                .toLowerCase();
        fileName = baseName + "." + extension;

        // Android 10+ with Downloads gets a MediaStore relative path, e.g.
        // "Download/TimeTec/Handbook". Older versions get the absolute public Downloads path.
        // Without Downloads the app-specific external directory for folderName is used.
        if (useDownloadsFolder) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveDirectory = Environment.DIRECTORY_DOWNLOADS + "/TimeTec" + folderName;
            } else {
                saveDirectory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath() + "/TimeTec" + folderName;
            }
        } else {
            saveDirectory = context.getExternalFilesDir(folderName).getAbsolutePath();
        }
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute();
    }

    /**
     * Same as startDownload; it adds no behaviour of its own.
     */
    public void downloadFile(String url) {
        startDownload(url);
    }
}
