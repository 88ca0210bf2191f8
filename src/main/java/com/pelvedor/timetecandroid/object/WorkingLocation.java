package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One working location of the working-location chart (DashboardV2/GetWorkingLocationsChartData):
 * id, name, number of users clocked there, their percentage and the slice colour.
 */
public class WorkingLocation implements Serializable {
    private final String id;
    private final String name;
    private final String totalUsers;
    private final String percentage;
    private final String colorCode;

    public WorkingLocation(String id, String name, String totalUsers, String percentage, String colorCode) {
        this.id = id;
        this.name = name;
        this.totalUsers = totalUsers;
        this.percentage = percentage;
        this.colorCode = colorCode;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getTotalUsers() { return totalUsers; }
    public String getPercentage() { return percentage; }
    public String getColorCode() { return colorCode; }
}
