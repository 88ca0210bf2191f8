/*
 * Serializable holder of public string fields, among them a key and value.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyValuePair2 implements Serializable {
    public String b;
    public String key;
    public String value;
}
