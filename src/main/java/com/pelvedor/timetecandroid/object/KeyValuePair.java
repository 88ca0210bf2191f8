/*
 * Mutable pair of key and value strings, both null until set, read and written only through plain
 * getters and setters.
 */
package com.pelvedor.timetecandroid.object;

public class KeyValuePair {
    private String value;
    private String key;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // Accepts a value but does not store it.
    public void setExtra(String extra) {
    }
}
