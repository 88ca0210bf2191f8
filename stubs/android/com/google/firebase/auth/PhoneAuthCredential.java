/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package com.google.firebase.auth;

import android.os.Parcel;

/** A phone number's verification id with the SMS code sent to it. */
public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId, smsCode;

    public PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(verificationId);
        out.writeString(smsCode);
    }
}
