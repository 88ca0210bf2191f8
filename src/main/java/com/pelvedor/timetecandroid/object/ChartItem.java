package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One slice of a chart as its legend row shows it: percentage, colour, number of users and label.
 */
public class ChartItem implements Serializable {
    private final int percent;
    private final int color;
    private final int amount;
    private final String label;

    public ChartItem(int percent, int color, int amount, String label) {
        this.percent = percent;
        this.color = color;
        this.amount = amount;
        this.label = label;
    }

    public int getPercent() { return percent; }
    public int getColor() { return color; }
    public int getAmount() { return amount; }
    public String getLabel() { return label; }
}
