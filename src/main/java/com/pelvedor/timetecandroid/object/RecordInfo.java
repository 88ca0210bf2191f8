/*
 * Carries one clocking record as public strings with no logic. Any field that was never assigned
 * stays null.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordInfo implements Serializable {
    public String deviceName;
    public String fifth;
    public String first;
    public String fourth;
    public String location;
    public String recordId;
    public String recordTime;
    public String recordType;
    public String second;
    public String third;
}
