/*
 * Holds one category as Gson reads it from JSON: its ID as a BigDecimal, which keeps any size or
 * fraction exactly, and its name.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class CategoriesModel {
    @SerializedName("ID")
    @Expose
    private BigDecimal id;
    @SerializedName("NAME")
    @Expose
    private String name;

    public BigDecimal getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
