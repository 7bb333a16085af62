/*
 * Carries a new account's personal data to the server. SignUpActivity sets every field once its
 * form passes validation, and Gson writes them under the upper-case keys in @SerializedName.
 * Nothing reads it back, since it has only setters.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpModel {
    @SerializedName("FULLNAME")
    @Expose
    private String fullname;
    @SerializedName("NATIONALID")
    @Expose
    private String nationalid;
    @SerializedName("BIRTHDATE")
    @Expose
    private String birthdate;
    /**
     * Set to "M" or "F" from the gender radio choice.
     */
    @SerializedName("GENDER")
    @Expose
    private String gender;
    @SerializedName("PHONE")
    @Expose
    private String phone;
    /**
     * Both IDs are set from the models behind the selected city and region spinner positions.
     */
    @SerializedName("CITYIDFK")
    @Expose
    private Integer cityidfk;
    @SerializedName("REGIONIDFK")
    @Expose
    private Integer regionidfk;

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setNationalid(String nationalid) {
        this.nationalid = nationalid;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCityidfk(Integer cityidfk) {
        this.cityidfk = cityidfk;
    }

    public void setRegionidfk(Integer regionidfk) {
        this.regionidfk = regionidfk;
    }
}
