/*
 * Wraps a dotted version string and orders versions by comparing their dot-separated numeric parts
 * from left to right, with missing parts counted as zero. equals and hashCode follow that same
 * ordering, so "1.2" and "1.2.0" are equal and hash alike.
 */
package com.pelvedor.timetecandroid.general;

public class AppVersion implements Comparable<AppVersion> {

    private String version;

    public final String getVersion() {
        return version;
    }

    /**
     * A null string is rejected here, so compareTo and hashCode can split the string without
     * checking it.
     */
    public AppVersion(String version) {
        if(version == null)
            throw new IllegalArgumentException("Version can not be null");

        this.version = version;
    }

    @Override
    public int compareTo(AppVersion that) {
        // A null argument ranks below every version.
        if(that == null)
            return 1;

        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = that.getVersion().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);

        // Parts are compared as numbers, not text. For "1.10" against "1.9", the second parts are
        // 10 and 9, so the result is 1. For "2" against "2.0.1", the missing parts become 0 and
        // the last step compares 0 with 1, giving -1.
        for(int i = 0; i < length; i++) {
            // A part that is not a number makes parseInt throw NumberFormatException out of
            // compareTo, and so out of equals.
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;

            if(thisPart < thatPart)
                return -1;
            if(thisPart > thatPart)
                return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if(this == that)
            return true;
        if(that == null)
            return false;
        if(this.getClass() != that.getClass())
            return false;

        return this.compareTo((AppVersion) that) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are skipped so versions equal under compareTo hash alike.
        String[] parts = getVersion().split("\\.");
        int length = parts.length;
        int hash = 0;
        try {
            while(length > 0 && Integer.parseInt(parts[length - 1]) == 0)
                length--;
            for(int i = 0; i < length; i++)
                hash = 31 * hash + Integer.parseInt(parts[i]);
        } catch(NumberFormatException e) {
            // If a part is not numeric, the plain string hash is used, so hashCode itself never
            // throws.
            return version.hashCode();
        }
        return hash;
    }

}
