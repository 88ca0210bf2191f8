/*
 * Holds four location strings (department, region, site and city) behind plain getters and
 * setters; all start null.
 */
package com.pelvedor.timetecandroid.object;

public class LocationInfo {
    public String getDepartment() {
        return department;
    }

    public String getRegion() {
        return region;
    }

    public String getSite() {
        return site;
    }


    public String getCity() {
        return city;
    }


    public void setDepartment(String department) {
        this.department = department;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The fields are package-private, so classes in this package can also read and write them
     * without the accessors.
     */
    String city,region,site,department;

}
