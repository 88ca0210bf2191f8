package com.pelvedor.timetecandroid.util;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gives the push (FCM) registration token that is sent to the server as PushId at login.
 */
public class FirebaseAuthHelper {

    /** The current token, or null while Firebase has not issued one yet. */
    public String getPushToken(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
