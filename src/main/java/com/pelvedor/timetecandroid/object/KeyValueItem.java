/*
 * Serializable holder of four public strings: code, description, name and value.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyValueItem implements Serializable {
    public String code;
    public String description;
    public String name;
    public String value;
}
