/*
 * Previews a photo handed in through setPhoto and, on confirm, uploads it to S3 at full size and
 * scaled down, then reports the change to the server. setPhoto must run before the view is
 * created, because bindButtons draws originalBitmap and derives scaledBitmap from it. Each image
 * is saved to a URI, resolved to a file path and uploaded under keys built from stored file names,
 * and when replacephoto is true a company file name gets an extra copy. Each observed upload that
 * completes calls notifyPhotoChanged, which posts username, password and the replace flag to
 * Profile/SetPhotoV2; initServices also reattaches listeners to unfinished uploads.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.MediaUtils;

import app.storage.S3Provider;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

public class UserPhotoFragment extends Fragment {

    private View rootView;
    private SharedPreferences prefs, appLanguagePrefs;
    private String caption, username, password, confirmText, cancelText;
    public TextView captionText;
    public ImageView photoView;
    /**
     * originalBitmap comes from setPhoto; scaledBitmap is made from it in bindButtons.
     */
    private Bitmap originalBitmap, scaledBitmap;
    private Context context;
    private Uri originalUri, scaledUri;
    private MediaUtils photoHelper;
    private TransferUtility transferUtility;
    /**
     * Starts as the list returned by getTransfersWithType in initServices, and each new upload is
     * appended to it.
     */
    private List<TransferObserver> uploadObservers;
    private ServerConnector apiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userphoto, container, false);
        initServices();
        loadButtonLabels();
        bindButtons(rootView);
        return rootView;
    }

    /**
     * An observed upload calls notifyPhotoChanged once, when it reaches COMPLETED. Other states,
     * including FAILED and CANCELED, do not notify.
     */
    private class UploadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            // Notify the server when the transfer completes
            if (TransferState.COMPLETED.equals(state)) {
                // With the replace flag true one confirm starts four uploads, so one photo can
                // notify the server up to four times.
                notifyPhotoChanged();
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            // no-op
        }

        @Override
        public void onError(int id, Exception ex) {
            String dbg = "Error during upload: " + id;
            // Shows the translated failure text if stored, else the bundled string; the transfer
            // id and exception are not shown.
            Toast.makeText(context, appLanguagePrefs.getString("msg_uploadphotofailed",
                    context.getString(R.string.msg_uploadphotofailed)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the full-size file under userphoto/ plus the personalfilename_ori preference. The
     * bucket depends on whether CloudServer matches a fixed host name, compared
     * case-insensitively; a null path returns before any upload.
     */
    private void uploadOriginalPhoto(String filePath) {
        if (filePath == null) return;
        File origFile = new File(filePath);

        // A missing preference gives an empty name, so the key becomes just userphoto/.
        String oriFileName = prefs.getString("personalfilename_ori", "");
        if (prefs.getString("CloudServer", "").equalsIgnoreCase("test.cloud.example")) {
            TransferObserver obs = transferUtility.upload(
                    "static.photos.example",
                    "userphoto/" + oriFileName,
                    origFile,
                    CannedAccessControlList.PublicRead
            );
            uploadObservers.add(obs);
            obs.setTransferListener(new UploadListener());
        } else {
            TransferObserver obs = transferUtility.upload(
                    "files.photos.example",
                    "userphoto/" + oriFileName,
                    origFile,
                    CannedAccessControlList.PublicRead
            );
            uploadObservers.add(obs);
            obs.setTransferListener(new UploadListener());
        }

        // Only the text true, in any case, adds a second copy of the same file under the
        // companyfilename_ori key.
        if (prefs.getString("replacephoto", "").equalsIgnoreCase("true")) {
            String companyOriFileName = prefs.getString("companyfilename_ori", "");
            if (prefs.getString("CloudServer", "").equalsIgnoreCase("test.cloud.example")) {
                TransferObserver obs = transferUtility.upload(
                        "static.photos.example",
                        "userphoto/" + companyOriFileName,
                        origFile,
                        CannedAccessControlList.PublicRead
                );
                uploadObservers.add(obs);
                obs.setTransferListener(new UploadListener());
            } else {
                TransferObserver obs = transferUtility.upload(
                        "files.photos.example",
                        "userphoto/" + companyOriFileName,
                        origFile,
                        CannedAccessControlList.PublicRead
                );
                uploadObservers.add(obs);
                obs.setTransferListener(new UploadListener());
            }
        }
    }

    /**
     * Same steps as uploadOriginalPhoto, but for the scaled file and the personalfilename and
     * companyfilename keys.
     */
    private void uploadPhoto(String filePath) {
        if (filePath == null) return;
        File scaledFile = new File(filePath);

        String fileName = prefs.getString("personalfilename", "");
        if (prefs.getString("CloudServer", "").equalsIgnoreCase("test.cloud.example")) {
            TransferObserver obs = transferUtility.upload(
                    "static.photos.example",
                    "userphoto/" + fileName,
                    scaledFile,
                    CannedAccessControlList.PublicRead
            );
            uploadObservers.add(obs);
            obs.setTransferListener(new UploadListener());
        } else {
            TransferObserver obs = transferUtility.upload(
                    "files.photos.example",
                    "userphoto/" + fileName,
                    scaledFile,
                    CannedAccessControlList.PublicRead
            );
            uploadObservers.add(obs);
            obs.setTransferListener(new UploadListener());
        }

        if (prefs.getString("replacephoto", "").equalsIgnoreCase("true")) {
            String companyFileName = prefs.getString("companyfilename", "");
            if (prefs.getString("CloudServer", "").equalsIgnoreCase("test.cloud.example")) {
                TransferObserver obs = transferUtility.upload(
                        "static.photos.example",
                        "userphoto/" + companyFileName,
                        scaledFile,
                        CannedAccessControlList.PublicRead
                );
                uploadObservers.add(obs);
                obs.setTransferListener(new UploadListener());
            } else {
                TransferObserver obs = transferUtility.upload(
                        "files.photos.example",
                        "userphoto/" + companyFileName,
                        scaledFile,
                        CannedAccessControlList.PublicRead
                );
                uploadObservers.add(obs);
                obs.setTransferListener(new UploadListener());
            }
        }
    }

    private void loadButtonLabels() {
        // Translated button labels with bundled fallbacks; onCreateView runs this before
        // bindButtons sets them on the buttons.
        confirmText = appLanguagePrefs.getString("confirm", getResources().getString(R.string.btn_confirm));
        cancelText = appLanguagePrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
    }

    /**
     * Binds the photo preview and the confirm/cancel buttons.
     */
    private void bindButtons(View root) {
        captionText = root.findViewById(R.id.attachmessage);
        photoView = root.findViewById(R.id.attachphoto);
        captionText.setText(caption);
        // originalBitmap must have been supplied by setPhoto before onCreateView.
        photoView.setImageBitmap(originalBitmap);

        // The 150 argument is passed to MediaUtils.scaleBitmap; this scaled copy is what
        // uploadPhoto sends.
        scaledBitmap = photoHelper.scaleBitmap(originalBitmap, 150);

        // Confirm button
        Button btnConfirm = root.findViewById(R.id.btn_confirm_withphoto);
        btnConfirm.setText(confirmText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create two separate URIs from the originalBitmap and scaledBitmap
                originalUri = photoHelper.saveBitmapToUri(context, originalBitmap);
                scaledUri   = photoHelper.saveBitmapToUri(context, scaledBitmap);

                try {
                    // Upload original
                    String oriPath = photoHelper.getFilePathFromUri(context, originalUri);
                    // The original goes first, then the scaled copy; each upload method returns
                    // early on a null path, so a null path only skips that image.
                    uploadOriginalPhoto(oriPath);

                    // Upload scaled
                    String scaledPath = photoHelper.getFilePathFromUri(context, scaledUri);
                    uploadPhoto(scaledPath);

                    // Mark the photo as changed in prefs
                    prefs.edit().putBoolean("isphotochange", true).commit();
                } catch (URISyntaxException e) {
                }

                // Returns to MainActivity right away without waiting for the uploads, with
                // CLEAR_TOP and the stored mode in the extras.
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putInt("mode", prefs.getInt("mode", 0));
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        // Cancel button
        Button btnCancel = root.findViewById(R.id.btn_cancel);
        btnCancel.setText(cancelText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only finishes the host activity; nothing is saved or uploaded.
                getActivity().finish();
            }
        });
    }

    private void notifyPhotoChanged() {
        String replaceFlag = prefs.getString("replacephoto", "");
        // The message is pipe-joined plain text such as name|pass|true; all three callbacks are
        // empty, so the outcome is not reported.
        String msg = username + "|" + password + "|" + replaceFlag;

        apiClient.sendRequest(msg, "Profile/SetPhotoV2", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    private void initServices() {
        // Credentials are read once here, so later preference changes are not seen by this
        // instance.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        appLanguagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        apiClient = new ServerConnector(context, getActivity());
        photoHelper = new MediaUtils();

        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        // Prepare TransferUtility
        transferUtility = S3Provider.getTransferUtility(context);
        // Reattaches a listener to uploads still running from an earlier instance, so their later
        // completion also notifies the server. Completed, failed and cancelled transfers are
        // skipped.
        uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (TransferObserver obs : uploadObservers) {
            if (!(TransferState.COMPLETED.equals(obs.getState()))
                    && !(TransferState.FAILED.equals(obs.getState()))
                    && !(TransferState.CANCELED.equals(obs.getState()))) {
                obs.setTransferListener(new UploadListener());
            }
        }
    }

    /**
     * Stores the caption and bitmap; they take effect only if set before onCreateView, since
     * bindButtons reads them there.
     */
    public void setPhoto(String captionText, Bitmap bitmap) {
        caption = captionText;
        originalBitmap = bitmap;
    }
}
