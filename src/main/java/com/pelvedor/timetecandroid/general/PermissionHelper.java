package com.pelvedor.timetecandroid.general;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvedor.timetecandroid.R;
import com.google.android.material.snackbar.Snackbar;

import listeners.PageSelectListener;

public class PermissionHelper {

    public static final String[] storagePermissions={
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static final String[] cameraStoragePermissions={
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * -1 matches PackageManager.PERMISSION_DENIED and holds until checkPermissions reads the real
     * status; PERMISSION_GRANTED is 0.
     */
    private int cameraResult = -1;
    private int locationResult = -1;
    private int storageResult = -1;
    private String featureName = "";
    private String title = "";
    //Declaring objects.
    private Context context;
    private Activity activity;
    private SharedPreferences preferences;
    private DialogHelper dialogHelper;
    private Snackbar snackbar;
    private PageSelectListener callback;

    //Declaring widget variables.
    private View rootView;

    //Declaring local variables.
    private String[] permissions;
    private int requestCode;
    /**
     * Maps only the three permissions this class checks; anything else gets the generic label.
     */
    public static String permissionLabel(String permission){
        switch (permission){
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "Storage";

            case "android.permission.CAMERA":
                return "Camera";

            case "android.permission.ACCESS_FINE_LOCATION":
                return "Location";

            default:
                return "Other Permission(s)";
        }
    }

    //translation
    private String deniedMessage;
    private String notGrantedMessage;
    private String grantedMessage;
    private String grantLabel;
    private String settingsMessage;
    private String confirmLabel;
    private String detailsLabel;
    private String undoLabel;

    //constructor
    public PermissionHelper(Context context, PageSelectListener callback){
        //Getting app context from current activity.
        this.context = context;

        //Getting all the parent activity to the local variable.
        this.activity = (Activity) context;

        //Getting interface from called class.
        this.callback = callback;

        //Loading the app's shared preference.
        context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);

        //Getting shared preference of translation.
        preferences = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        //Getting literal value for permission translation.
        deniedMessage = preferences.getString("permission_denied", context.getResources().getString(R.string.permission_denied));
        notGrantedMessage = preferences.getString("permission_notgranted", context.getResources().getString(R.string.permission_notgranted));
        grantedMessage = preferences.getString("permission_granted", context.getResources().getString(R.string.permission_granted));
        grantLabel = preferences.getString("permission_grant", context.getResources().getString(R.string.permission_grant));
        settingsMessage = preferences.getString("permission_turnon", context.getResources().getString(R.string.permission_turnon));
        confirmLabel = preferences.getString("permission_confirm", context.getResources().getString(R.string.permission_confirm));
        detailsLabel = preferences.getString("details", context.getResources().getString(R.string.permission_details));
        undoLabel = preferences.getString("undo", context.getResources().getString(R.string.permission_undo));

        //Getting reference to root view.
        rootView = activity.getWindow().getDecorView().getRootView();

        //Initiating objects.
        dialogHelper = new DialogHelper(activity);
    }
    private void showSettingsDialog(String message){
        /*
         * Show dialog warning that the permission is permanently denied, pointing the user
         * to the phone's settings.
         */

        //Settings dialog.
        dialogHelper.showConfirmDialog(deniedMessage, message, settingsMessage, confirmLabel, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                //Dismiss the dialog.
                dialogHelper.dismiss();

                //Migrate to app's settings through implicit intent.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", context.getPackageName(), null));
                // Reuses the permission requestCode, so the activity's onActivityResult sees the
                // same code when the user returns from settings.
                activity.startActivityForResult(i, requestCode);

            }

            @Override
            public void onCancel2() {
                //Dismiss the dialog.
                dialogHelper.dismiss();
            }
        });

    }
    private void showRationaleDialog(String message, String labelPositive, final String action){
        /*
         * Show dialog asking whether the user want to turn on the permission.
         */

        dialogHelper.showConfirmDialog(deniedMessage, message, labelPositive, confirmLabel, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                //Dismissing the dialog.
                dialogHelper.dismiss();

                //Action is to ask again.
                if(action == "askagain"){
                    checkPermissions();

                }

                //Action is to switch to phone's setting to enable permission that is permanently denied.
                else{
                    //Migrate to app's settings through implicit intent.
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                    activity.startActivityForResult(i, requestCode);

                }

            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();

                // Same reference comparison as in onPositive: only the literal "askagain" takes
                // this branch, and any other action takes the settings branch.
                if(action == "askagain"){
                    //Running the snackbar.
                    snackbar = Snackbar.make(rootView, notGrantedMessage, Snackbar.LENGTH_INDEFINITE)
                            .setAction(undoLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkPermissions();

                                }
                            });
                    snackbar.show();
                    // The snackbar is indefinite but is closed 3000 ms after it appears. This
                    // leaves the action tappable for about 3 seconds.
                    snackbar.addCallback(new Snackbar.Callback(){
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            //Dismiss the snack bar after 3 seconds.
                            Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the field when the timer fires, so it dismisses
                                    // whichever snackbar the field holds then, which may be a
                                    // newer one.
                                    snackbar.dismiss();

                                }
                            }, 3000);

                        }
                    });


                }
                else{
                    //Running the snackbar.
                    snackbar = Snackbar.make(rootView, notGrantedMessage, Snackbar.LENGTH_INDEFINITE)
                            .setAction(detailsLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // featureName is used as the body text of the settings dialog.
                                    showSettingsDialog(featureName);
                                }
                            });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback(){
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            //Dismiss the snack bar after 3 seconds.
                            Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();

                                }
                            }, 3000);

                        }
                    });
                }
            }
        });
    }
    /**
     * Requires request() to have set permissions first; otherwise permissions is null. Only the
     * three permissions below can raise count, so an array with any other permission never reaches
     * the granted path and is always requested.
     */
    public void checkPermissions(){
        /*
         *
         * Checking status of permissions. If granted by user, it will notify the parent activity by calling callback.
         */

        //Variable to store no. of granted permission(s).
        int count = 0;

        //For loop to loop through all the permission to check whether it is granted.
        for(int x = 0; x < permissions.length; x++){
            switch (permissions[x]){
                case "android.permission.WRITE_EXTERNAL_STORAGE": {
                    //Getting status of permission.
                    storageResult  = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(storageResult == PackageManager.PERMISSION_GRANTED){
                        count++;

                    }
                    break;

                }

                case "android.permission.CAMERA": {
                    //Getting status of permission.
                    cameraResult = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                    if(cameraResult == PackageManager.PERMISSION_GRANTED){
                        count++;

                    }
                    break;

                }

                case "android.permission.ACCESS_FINE_LOCATION":{
                    //Getting status of permission.
                    locationResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                    if(locationResult == PackageManager.PERMISSION_GRANTED){
                        count++;

                    }
                    break;

                }
            }
        }

        // Example: {CAMERA, WRITE_EXTERNAL_STORAGE} with only camera granted gives count 1 of 2,
        // so both are requested again.
        if(count == permissions.length){
            notifyGranted();

        }
        else{
            //Prompt user for the requested permission(s).
            activity.requestPermissions(permissions, requestCode);

        }
    }
    public void notifyGranted(){
        /*
         * Notify the parent class that specific permission(s) is/are granted.
         */
        callback.onPageSelected(requestCode);

    }
    /**
     * Stores the state that checkPermissions, the dialogs and the callback read later. A second
     * call replaces it, so any answer still pending is then handled with the new values.
     */
    public void request(int requestCode, String[] permissions, String featureName, String title){
        /*
         * Request for permission.
         */

        this.requestCode = requestCode;
        this.featureName = featureName;
        this.title = title;
        this.permissions = permissions;

        //Execute the permission check method.
        checkPermissions();

    }
    /**
     * Runs the same check with the last request's values, for example after the user returns from
     * the settings screen.
     */
    public void recheckPermissions(){
        checkPermissions();

    }
    /**
     * Expects grantResults to have the same length as permissions, index for index. An empty pair,
     * as from a cancelled request, sets neither flag and ends in the granted snackbar.
     */
    public void handlePermissionResult(String[] permissions, int[] grantResults){

        //Flags for a rationale to show and for any denied permission.
        boolean askForPermission = false;
        boolean neverAskForPermission = false;

        //For loop to loop through all the permission to check whether it is granted.
        for(int x = 0; x < permissions.length; x++){
            // The platform returns false here when a permission is granted, and also when a denied
            // permission may no longer be asked for. So a true from any entry means at least one
            // permission can still be asked for in-app.
            if(activity.shouldShowRequestPermissionRationale(permissions[x])){
                askForPermission = true;

            }

            if(grantResults[x] == PackageManager.PERMISSION_DENIED){
                neverAskForPermission = true;

            }

        }

        //If permission is not granted.
        if(neverAskForPermission == true){
            // Denied with no rationale for any entry is treated as permanently denied, so the only
            // remedy offered is the app settings screen.
            if(askForPermission == false){
                //Snackbar with details label.
                snackbar = Snackbar.make(rootView, notGrantedMessage, Snackbar.LENGTH_INDEFINITE)
                        .setAction(detailsLabel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Show the dialog pointing to the phone's settings.
                                showRationaleDialog(featureName, settingsMessage, "neveraskagain");

                            }
                        });
                snackbar.show();
                snackbar.addCallback(new Snackbar.Callback(){
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        //Dismiss the snack bar after 3 seconds.
                        Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();

                            }
                        }, 3000);

                    }
                });

            }
            else{
                // At least one permission still allows a rationale, so the user is offered an
                // in-app retry that runs checkPermissions again.
                showRationaleDialog(title, grantLabel, "askagain");

            }

        }
        else{
            // Reached only when no entry was denied, or when the result arrays were empty.
            Snackbar.make(rootView, grantedMessage, Snackbar.LENGTH_SHORT).show();


        }
    }
}
