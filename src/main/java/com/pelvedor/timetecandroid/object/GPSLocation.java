/*
 * A Service with no behaviour of its own; onBind returns null, so clients cannot bind to it.
 */
package com.pelvedor.timetecandroid.object;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GPSLocation extends Service {

    public GPSLocation(){

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
