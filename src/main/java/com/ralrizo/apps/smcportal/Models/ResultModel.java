/*
 * Carries the reply of the vote and survey calls: a Code string plus ID and USERID as exact
 * BigDecimal values, each null when absent.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ResultModel {
    @SerializedName("Code")
    @Expose
    private String Code;

    public String getCode() {
        return Code;
    }

    /**
     * The parameter is lower-case code, so this plain assignment writes the Code field without
     * needing this.
     */
    public void setCode(String code) {
        Code = code;
    }

    @SerializedName("ID")
    @Expose
    private BigDecimal ID;
    @SerializedName("USERID")
    @Expose
    private BigDecimal USERID;

    public BigDecimal getID() {
        return ID;
    }

    public void setID(BigDecimal ID) {
        this.ID = ID;
    }

    public BigDecimal getUSERID() {
        return USERID;
    }

    public void setUSERID(BigDecimal USERID) {
        this.USERID = USERID;
    }

}
