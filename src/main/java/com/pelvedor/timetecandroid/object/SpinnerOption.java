/*
 * One spinner choice: its name and whether it is selected, exposed both as public fields and
 * through getters.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpinnerOption implements Serializable {
    public String getName() { return name; }
    public String name;
    public boolean isSelected() { return selected; }
    public boolean selected;
}
