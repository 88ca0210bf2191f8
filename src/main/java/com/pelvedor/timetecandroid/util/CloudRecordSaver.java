package com.pelvedor.timetecandroid.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * Keeps an audit trail of clocking requests and responses: each record is appended as one JSON
 * line to the app-private file "<table>.log" (tables "ClockingRequest" and "ClockingResponse").
 * The write runs on its own thread, so the caller never waits for it.
 */
public class CloudRecordSaver {

    public CloudRecordSaver(Map<String, Object> record, final String table, Context context) {
        final Context appContext = context.getApplicationContext();
        final String line = new JSONObject(record).toString() + "\n";
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (CloudRecordSaver.class) {
                    try (FileOutputStream out = appContext.openFileOutput(table + ".log", Context.MODE_APPEND)) {
                        out.write(line.getBytes("UTF-8"));
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            }
        }).start();
    }
}
