/*
 * Shows a remote image full screen and can save the same URL to the public Downloads folder.
 * onCreate hides the zoomable image view; when the intent carries "downloadURL", it shows a
 * loading indicator and hands the URL, view and indicator to TouchImageLoader. Tapping the image
 * closes the screen. The download button passes the same URL to downloadFile, which queues a
 * DownloadManager request named after the URL's last part, with a MIME type chosen from its
 * extension.
 */
package com.pelvedor.timetecandroid;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.object.TouchImageLoader;
import com.pelvedor.timetecandroid.object.TouchImageView;
import com.wang.avi.AVLoadingIndicatorView;

public class FullImageActivity extends FragmentActivity{

    private TouchImageView imageView;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView downloadButton;

    private void downloadFile(String url) {

        // urlName is the raw text after the last '/', so it keeps any query string; it becomes the
        // notification title, the description and the saved file name.
        String urlName = url.substring(url.lastIndexOf('/') + 1, url.length());
        String fileorgName = url.substring(url.lastIndexOf('/') + 1, url.length());
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The extension is taken after the last '.' in the URL's last path segment; without one,
        // no MIME type is set.
        String lastSegment = Uri.parse(url).getLastPathSegment();
        // type keeps the leading dot, e.g. ".pdf"; when the last path segment has no dot it is
        // just ".", which type.substring(1) turns into an empty string that matches no branch
        // below.
        String type = (lastSegment != null && lastSegment.lastIndexOf('.') >= 0) ? lastSegment.substring(lastSegment.lastIndexOf('.')) : ".";
        String allString = url + " | " + type.substring(1);
        request.setDescription(urlName);// File name for download
        request.setTitle(urlName);// Showing download file
        
        // Both calls below need API 11 or newer.
        if (Build.VERSION.SDK_INT >= 11) {//Honeycomb
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        
        // Saved under the public Downloads directory with urlName as the file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, urlName);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        
        // Extensions match ignoring case; e.g. "report.DOCX" gets the Word document type, while an
        // unlisted extension such as ".PNG" falls to the last branch and becomes "image/PNG".
        if (type.substring(1).equalsIgnoreCase("pdf")) {
            request.setMimeType("application/" + type.substring(1));
        }
        else if (type.substring(1).equalsIgnoreCase("apk")) {
            request.setMimeType("application/vnd.android.package-archive");
        }
        else if (type.substring(1).equalsIgnoreCase("doc")) {
            request.setMimeType("application/msword");
        }
        else if (type.substring(1).equalsIgnoreCase("docx")) {
            request.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        }
        else if (type.substring(1).equalsIgnoreCase("xls")) {
            request.setMimeType("application/vnd.ms-excel");
        }
        else if (type.substring(1).equalsIgnoreCase("xlsx")) {
            request.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        }
        else if (type.substring(1).equalsIgnoreCase("ppt")) {
            request.setMimeType("application/mspowerpoint");
        }
        else if (type.substring(1).equalsIgnoreCase("pptx")) {
            request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        }
        else if (type.substring(1).equalsIgnoreCase("txt")) {
            request.setMimeType("text/plain");
        } else if (type.length() > 1) {
            request.setMimeType("image/" + type.substring(1));
        }

        request.allowScanningByMediaScanner();
        // Allows the download over either Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        manager.enqueue(request);
        Toast.makeText(this, "Image start downloading...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_fullscreen_image);

        imageView = (TouchImageView) findViewById(R.id.imageView);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_fullscreen);
        // The view starts empty and hidden, and so does the indicator, so nothing shows unless a
        // "downloadURL" extra is present.
        imageView.setImageResource(android.R.color.transparent);
        imageView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);

        if (getIntent().hasExtra("downloadURL")) {
            imageView.setImageResource(android.R.color.transparent);
            loadingIndicator.setVisibility(View.VISIBLE);
            new TouchImageLoader(this).display(getIntent().getStringExtra("downloadURL"), imageView, loadingIndicator);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloadButton = (ImageView) findViewById(R.id.img_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the extra the button does nothing.
                if (getIntent().hasExtra("downloadURL")) {
                    String downloadURL = getIntent().getStringExtra("downloadURL");
                    downloadFile(downloadURL);
                }
            }
        });
    }
}
