/*
 * Contract for reporting a download's result: its file URL, or the exception that made it fail.
 */
package com.pelvedor.timetecandroid.general;

public interface DownloadCallback {
    void onSuccess(String fileUrl);
    void onFailure(Exception e);
}
