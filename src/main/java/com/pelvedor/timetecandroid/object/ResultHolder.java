/*
 * Plain result of a server call: a numeric code, message text and a success flag.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultHolder implements Serializable {
    public int code;
    public String message;
    public boolean success;
}
