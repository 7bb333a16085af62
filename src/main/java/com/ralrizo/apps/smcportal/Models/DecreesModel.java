/*
 * Holds one decree record from the decrees call, which returns a list of these, with each field
 * bound to an upper-case JSON key by @SerializedName. Gson fills the fields reflectively, and the
 * getters and setters only read or replace them with no checks or conversion. Every field is a
 * reference type, so a key that is absent or null in the JSON leaves its field null rather than
 * zero or false.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DecreesModel {
    /**
     * Kept as the raw text from the server; nothing here parses it, so its format and time zone
     * are whatever the response carries.
     */
    @SerializedName("DECREEDATE")
    @Expose
    private String decreedate;
    /**
     * Read as a binary floating-point Double, so an amount such as 0.1 may not be held exactly,
     * and sums or comparisons on it carry that rounding.
     */
    @SerializedName("COST")
    @Expose
    private Double cost;
    @SerializedName("DIAGNOSISARABICNAME")
    @Expose
    private String diagnosisarabicname;
    @SerializedName("PROCEDUREARABICNAME")
    @Expose
    private String procedurearabicname;
    @SerializedName("HOSPITALARABICNAME")
    @Expose
    private String hospitalarabicname;
    /**
     * Typed as Object, so Gson picks the runtime type from the JSON: null stays null, a string
     * becomes String, any number becomes Double, an object a map and an array a list, so callers
     * must check the type before casting.
     */
    @SerializedName("SURVEYID")
    @Expose
    private Object surveyid;
    /**
     * Integer here, while SurveyModel carries the same PROCEDUREIDFK, HOSPITALIDFK and SATISFYRATE
     * keys as Strings, so copying between the two needs an explicit conversion.
     */
    @SerializedName("PROCEDUREIDFK")
    @Expose
    private Integer procedureidfk;
    @SerializedName("ICD10CODE")
    @Expose
    private String icd10code;
    @SerializedName("HOSPITALIDFK")
    @Expose
    private Integer hospitalidfk;


    @SerializedName("PROCEDUREEXECUTED")
    @Expose
    private String procedureexecuted;

    @SerializedName("MONEYCOLLECTED")
    @Expose
    private String moneycollected;

    @SerializedName("NOTES")
    @Expose
    private String notes;

    @SerializedName("SATISFYRATE")
    @Expose
    private Integer satisfyrate;

    /**
     * BigDecimal keeps the whole id exactly, even beyond long range; compare with compareTo,
     * because equals also checks scale, so 5 and 5.0 are unequal.
     */
    @SerializedName("DECREEID")
    @Expose
    private BigDecimal decreeid;

    @SerializedName("SMSCODE")
    @Expose
    private String smscode;

    public BigDecimal getDecreeid() {
        return decreeid;
    }

    public void setDecreeid(BigDecimal decreeid) {
        this.decreeid = decreeid;
    }

    public String getDecreedate() {
        return decreedate;
    }

    public void setDecreedate(String decreedate) {
        this.decreedate = decreedate;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public String getDiagnosisarabicname() {
        return diagnosisarabicname;
    }

    public void setDiagnosisarabicname(String diagnosisarabicname) {
        this.diagnosisarabicname = diagnosisarabicname;
    }

    public String getProcedurearabicname() {
        return procedurearabicname;
    }

    public void setProcedurearabicname(String procedurearabicname) {
        this.procedurearabicname = procedurearabicname;
    }

    public String getHospitalarabicname() {
        return hospitalarabicname;
    }

    public void setHospitalarabicname(String hospitalarabicname) {
        this.hospitalarabicname = hospitalarabicname;
    }

    public Object getSurveyid() {
        return surveyid;
    }

    public void setSurveyid(Object surveyid) {
        this.surveyid = surveyid;
    }

    public Integer getProcedureidfk() {
        return procedureidfk;
    }

    public void setProcedureidfk(Integer procedureidfk) {
        this.procedureidfk = procedureidfk;
    }

    public String getIcd10code() {
        return icd10code;
    }

    public void setIcd10code(String icd10code) {
        this.icd10code = icd10code;
    }

    public Integer getHospitalidfk() {
        return hospitalidfk;
    }

    public void setHospitalidfk(Integer hospitalidfk) {
        this.hospitalidfk = hospitalidfk;
    }


    public String getProcedureexecuted() {
        return procedureexecuted;
    }

    public void setProcedureexecuted(String procedureexecuted) {
        this.procedureexecuted = procedureexecuted;
    }

    public String getMoneycollected() {
        return moneycollected;
    }

    public void setMoneycollected(String moneycollected) {
        this.moneycollected = moneycollected;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getSatisfyrate() {
        return satisfyrate;
    }

    public void setSatisfyrate(Integer satisfyrate) {
        this.satisfyrate = satisfyrate;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
