/*
 * Serializable type that declares no fields and no methods.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaffInfo implements Serializable {
}
