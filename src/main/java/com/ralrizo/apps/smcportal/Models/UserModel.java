/*
 * Receives a user's profile, with a result code, as Gson reads them from a response, matching each
 * JSON key named in @SerializedName. Every value comes from deserialization, since there are only
 * getters, and a key the JSON lacks leaves its field null. Both ID fields are Doubles rather than
 * integers, which shapes how their text looks once stored.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserModel {
    @SerializedName("Code")
    @Expose
    private String code;
    /**
     * Numbers read as Double, so their text keeps a dot ("7.0"); HomeActivity takes the part
     * before it.
     */
    @SerializedName("ID")
    @Expose
    private Double id;
    /**
     * Also a Double, so its text form carries the same decimal part as id.
     */
    @SerializedName("USERID")
    @Expose
    private Double userid;
    @SerializedName("USERFULLNAME")
    @Expose
    private String userfullname;
    @SerializedName("CITIZENSSN")
    @Expose
    private String citizenssn;
    @SerializedName("BIRTHDATE")
    @Expose
    private String birthdate;
    @SerializedName("GENDER")
    @Expose
    private String gender;
    @SerializedName("PHONE")
    @Expose
    private String phone;
    @SerializedName("CITYNAME")
    @Expose
    private String cityName;
    @SerializedName("REGIONNAME")
    @Expose
    private String regionName;

    public String getCode() {
        return code;
    }

    public Double getId() {
        return id;
    }

    public Double getUserid() {
        return userid;
    }

    public String getUserfullname() {
        return userfullname;
    }

    public String getCitizenssn() {
        return citizenssn;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getCityName() {
        return cityName;
    }

    public String getRegionName() {
        return regionName;
    }
}
