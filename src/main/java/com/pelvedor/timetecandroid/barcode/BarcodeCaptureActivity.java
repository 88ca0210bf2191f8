package com.pelvedor.timetecandroid.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Barcode scanner screen opened by BeaconActivity (request 123). It hands back the scanned code
 * as a Barcode in the "Barcode" extra with CommonStatusCodes.SUCCESS. No camera decoder is on the
 * class path, so a code can only come in through the "Barcode" extra of the starting intent;
 * without one the screen closes with CommonStatusCodes.CANCELED.
 */
public class BarcodeCaptureActivity extends Activity {
    public static final String BarcodeObject = "Barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Barcode barcode = getIntent().getParcelableExtra(BarcodeObject);
        if (barcode != null) {
            Intent data = new Intent();
            data.putExtra(BarcodeObject, barcode);
            setResult(CommonStatusCodes.SUCCESS, data);
        } else {
            setResult(CommonStatusCodes.CANCELED);
        }
        finish();
    }
}
