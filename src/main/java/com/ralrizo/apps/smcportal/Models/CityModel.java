package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A city or, from GetRegions, one of a city's regions.
 */
public class CityModel {
    @SerializedName("ID")
    @Expose
    private Integer id;
    @SerializedName("NAME")
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
