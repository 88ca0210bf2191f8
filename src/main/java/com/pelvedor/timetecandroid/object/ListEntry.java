package com.pelvedor.timetecandroid.object;

/**
 * One work code as ClockingHelper stores it (Gson, prefs "workcodelist") and the work-code screens
 * read it back: code, name, title, the parent code in remark, and in position the number of work
 * codes nested below it.
 */
public class ListEntry {
    public String code;
    public String name;
    public String title;
    public String remark;
    public int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
