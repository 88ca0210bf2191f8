/*
 * Carries the paging details of a list reply, each with a plain getter and setter: the page limit
 * and offset, the total count, a name, a title and a summary.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfo implements Serializable {
    public int getLimit() { return limit; }
    public int limit;
    public String getName() { return name; }
    public String name;
    /**
     * Offset, limit and total are primitives, so each reads 0 until it is set.
     */
    public int getOffset() { return offset; }
    public int offset;
    public String getSummary() { return summary; }
    public String summary;
    public String getTitle() { return title; }
    public String title;
    public int getTotal() { return total; }
    public int total;
    public void setLimit(int value) { this.limit = value; }
    public void setName(String value) { this.name = value; }
    public void setOffset(int value) { this.offset = value; }
    public void setSummary(String value) { this.summary = value; }
    public void setTitle(String value) { this.title = value; }
    public void setTotal(int value) { this.total = value; }
}
