/*
 * Hosts a web page, named by the launching intent's "url" and "title" extras, in a WebView, and
 * answers the page's file-upload requests with an image picked through AttachmentPicker. When the
 * page asks for a file, its callback is parked in filePathCallback while storage and camera
 * permissions are checked. If a permission is missing, dialogs and snackbars lead the user to app
 * settings, or the page is answered with null. If nothing is missing, a chooser is started under
 * request code 201, and its result is routed through the picker back to onFileSelected. A loading
 * indicator follows page start and finish, and swipe-to-refresh reloads the starting URL.
 */
package com.pelvedor.timetecandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Method;

public class WebViewActivity extends AppCompatActivity implements AttachmentPicker.FileSelectionListener {

    private WebView webView;
    private AVLoadingIndicatorView loadingView;
    private String title;
    private String url;
    private TextView titleView;
    private ImageView backButton;
    private Context context;
    private Intent intent;
    private int storagePermission, cameraPermission;
    /**
     * Page callback still waiting for files; it is answered exactly once, with URIs or null, and
     * then cleared so a later chooser request starts fresh.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by checkPermissions and read later by the dialog and snackbar actions that ask for it
     * again.
     */
    private String permissionToRequest;
    private ValueCallback<Uri> fileCallback;
    private AttachmentPicker permissionHelper;
    private DialogHelper permissionDialog;
    /**
     * Localized dialog texts; most are read in onCreate, while neverAskAgainMessage and
     * turnOnMessage are filled in checkPermissions just before a dialog is shown.
     */
    private String permissionTitle, neverAskAgainMessage, turnOnMessage, dialogButtonText, deniedMessage, settingsButtonText, askAgainButtonText;
    private SharedPreferences prefs;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    private Snackbar snackbar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser's RESULT_OK is forwarded. A cancelled chooser answers the page with
        // null, so the page can ask again.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            // The picker was constructed with this activity as its FileSelectionListener, so the
            // picked data is handed to it rather than to the page directly.
            permissionHelper.onResult(data, false);
        } else if (requestCode == 201 && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        context = getApplicationContext();
        context.getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
        prefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", MODE_PRIVATE);
        // Every label prefers a value stored under the language preferences and falls back to the
        // bundled string resource when the key is absent.
        permissionTitle = prefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        dialogButtonText = prefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        deniedMessage = prefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        settingsButtonText = prefs.getString("details", getResources().getString(R.string.permission_details));
        askAgainButtonText = prefs.getString("permission_grant", getResources().getString(R.string.permission_grant));

        permissionHelper = new AttachmentPicker(this, this);
        rootView = findViewById(android.R.id.content).getRootView();
        permissionDialog = new DialogHelper(this);

        initViews();
    }

    public void initViews() {
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webview);
        // API 19 and above draw the WebView on a hardware layer, and older devices use a software
        // layer.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        webView.setWebViewClient(new PageClient());

        // The chrome client intercepts the page's file input so uploads go through
        // AttachmentPicker instead of the WebView default.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallbacks, FileChooserParams fileChooserParams) {
                // On API 24+, disableDeathOnFileUriExposure is looked up reflectively and a
                // default VmPolicy is installed, which replaces any VM policy set earlier; a
                // failed lookup is only logged.
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                // An earlier unanswered request is closed with null before the new callback
                // replaces it.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePathCallbacks;
                // Runtime permissions exist only from API 23, so older devices go straight to a
                // document picker under the same request code 201.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermissions();
                } else {
                    //no permission check if is lower than 6.0
                    intent = permissionHelper.getDocumentIntent(AttachmentPicker.IMAGE_TYPES, true);
                    startActivityForResult(intent, 201);
                }

                // Returning true tells the WebView this activity now owns the callback and will
                // answer it.
                return true;
            }
        });

        refreshLayout = findViewById(R.id.webview_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing is switched on and off within the same call, so the spinner is hidden
                // before the page has loaded; loadUrl reloads the starting URL, not the page
                // currently shown.
                refreshLayout.setRefreshing(true);

                filePathCallback = null;
                fileCallback = null;
                webView.loadUrl(url);

                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onFileSelected(String filePath, boolean isCamera) {
        if (filePathCallback == null)
            return;

        // filePath and isCamera are ignored; the page always gets the single URI held in the
        // picker's photoUri.
        Uri uri = permissionHelper.photoUri;
        Uri[] uris = new Uri[1];
        uris[0] = uri;
        filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }

    /**
     * Reads both permission states, caches them in fields for the dialog callbacks, and chooses
     * one outcome. If storage is missing (whether or not camera is granted), the storage message
     * is shown. If only camera is missing, the camera-capture message is shown. If both are
     * granted, the chooser is launched with code 201.
     */
    private void checkPermissions() {
        storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (storagePermission != PackageManager.PERMISSION_GRANTED && cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissionToRequest = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Show permission dialog
            neverAskAgainMessage = prefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
            // The regex matches a literal backslash followed by "n", and the replacement escapes a
            // real newline, so stored text such as "Line1\nLine2" becomes two lines.
            neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");

            turnOnMessage = prefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            showPermissionDialog(neverAskAgainMessage, turnOnMessage, "neveraskagain");

        } else if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissionToRequest = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Show permission dialog
            neverAskAgainMessage = prefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
            neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");

            turnOnMessage = prefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            showPermissionDialog(neverAskAgainMessage, turnOnMessage, "neveraskagain");
        } else if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissionToRequest = Manifest.permission.CAMERA;
            // Show permission dialog
            neverAskAgainMessage = prefs.getString("permission_neveraskagain_camera_capture", getResources().getString(R.string.permission_neveraskagain_camera_capture));
            neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");

            turnOnMessage = prefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            showPermissionDialog(neverAskAgainMessage, turnOnMessage, "neveraskagain");
        } else {
            //already have permission
            intent = permissionHelper.getChooserIntent(storagePermission, cameraPermission, AttachmentPicker.IMAGE_TYPES, true);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            startActivityForResult(intent, 201);
        }
    }

    /**
     * Visibility and the indicator's own show/hide are switched together so the animation stops
     * when the view is gone.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        } else {
            loadingView.setVisibility(View.GONE);
            loadingView.hide();
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoadingVisible(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Moves the indicator above the WebView in its parent so the spinner is drawn over the
            // page while loading.
            loadingView.bringToFront();
            setLoadingVisible(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Offers to open this app's system details screen, where the user can grant permissions that
     * can no longer be requested from the app.
     */
    private void showSettingsDialog(String message) {
        permissionDialog.showChoiceDialog(permissionTitle, message, turnOnMessage, dialogButtonText, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                permissionDialog.dismiss();

                //ask user to turn on
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI built from this app's package name points the settings screen
                // at this app.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel2() {
                permissionDialog.dismiss();
            }
        });
    }

    /**
     * Asks the user about a missing permission, and the type argument decides what each button
     * does. With "askagain", confirming requests permissionToRequest again, and cancelling shows a
     * retry snackbar. With any other type, confirming answers the page with null and opens app
     * settings, while cancelling either reports the denial or still opens the chooser when only
     * camera is missing.
     */
    private void showPermissionDialog(String message, String msgtitle, final String type) {
        permissionDialog.showChoiceDialog(permissionTitle, message, msgtitle, dialogButtonText, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                permissionDialog.dismiss();

                if (type == "askagain") {
                    //ask permission
                    requestPermissions(new String[]{permissionToRequest}, 1);

                } else {
                    //ask user to turn on
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                permissionDialog.dismiss();

                if (type == "askagain") {
                    // The snackbar is created as indefinite, but the callback below dismisses it
                    // 3000 ms after it appears, so the retry action is only briefly available.
                    snackbar = Snackbar.make(rootView, deniedMessage, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(askAgainButtonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(new String[]{permissionToRequest}, 1);
                        }
                    });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar bar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                } else {
                    // Uses the states cached by the last checkPermissions call rather than
                    // querying again.
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                        snackbar = Snackbar.make(rootView, deniedMessage, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(settingsButtonText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the settings dialog with the message that checkPermissions
                                // stored for the missing permission.
                                showSettingsDialog(neverAskAgainMessage);
                            }
                        });

                        snackbar.show();
                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar bar) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        snackbar.dismiss();
                                    }
                                }, 3000);
                            }
                        });
                    } else {
                        // Storage is granted here, so the chooser is still offered with the cached
                        // states even though camera is denied.
                        intent = permissionHelper.getChooserIntent(storagePermission, cameraPermission, AttachmentPicker.IMAGE_TYPES, true);
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        startActivityForResult(intent, 201);
                    }
                }
            }
        });
    }
}
