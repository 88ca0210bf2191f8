// Stand-in for Play services' barcode vision (not served by Maven Central); not that library: only the members the app calls.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Mobile Vision's Barcode (play-services-vision is not served on Maven Central): the
 * decoded value of one barcode as handed back by the scanner screen in the "Barcode" extra.
 */
public class Barcode implements Parcelable {
    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints;

    public Barcode(String rawValue, String displayValue, Point[] cornerPoints) {
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.cornerPoints = cornerPoints;
    }

    protected Barcode(Parcel in) {
        rawValue = in.readString();
        displayValue = in.readString();
        cornerPoints = in.createTypedArray(Point.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawValue);
        dest.writeString(displayValue);
        dest.writeTypedArray(cornerPoints, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
