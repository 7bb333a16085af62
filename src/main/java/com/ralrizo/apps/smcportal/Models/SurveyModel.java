/*
 * Carries one survey as the request body of the create-survey call, which Gson serializes to JSON
 * under the upper-case keys named in @SerializedName. Every field, ids and rating included, is a
 * String, so values taken from DecreesModel's Integer or BigDecimal fields must be turned into
 * text before they are set. Setters store values as given, and the class enforces no required
 * fields.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveyModel
{

    /**
     * PIDFK has no counterpart in DecreesModel, so it must be set separately before the survey is
     * sent.
     */
    @SerializedName("PIDFK")
    @Expose
    private String pidfk;

    public String getPidfk() {
        return pidfk;
    }

    public void setPidfk(String pidfk) {
        this.pidfk = pidfk;
    }

    /**
     * Holds the decree id as text; if built from DecreesModel.getDecreeid, BigDecimal.toString can
     * give exponent form, such as 1E+3, where toPlainString gives 1000.
     */
    @SerializedName("DECREEIDFK")
    @Expose
    private String decreeidfk;
    @SerializedName("DECREEDATE")
    @Expose
    private String decreedate;
    @SerializedName("PROCEDUREEXECUTED")
    @Expose
    private String procedureexecuted;
    @SerializedName("MONEYCOLLECTED")
    @Expose
    private String moneycollected;
    /**
     * Free text passed through unchanged; a null here is left out of the JSON by Gson's default
     * serializer rather than sent as null.
     */
    @SerializedName("NOTES")
    @Expose
    private String notes;
    @SerializedName("CONTACTNOTES")
    @Expose
    private String contactnotes;
    @SerializedName("PROCEDUREIDFK")
    @Expose
    private String procedureidfk;
    @SerializedName("PROCEDURENAME")
    @Expose
    private String procedurename;
    @SerializedName("ICD10CODE")
    @Expose
    private String icd10code;
    @SerializedName("DIAGNOSISNAME")
    @Expose
    private String diagnosisname;
    @SerializedName("HOSPITALIDFK")
    @Expose
    private String hospitalidfk;
    @SerializedName("HOSPITALNAME")
    @Expose
    private String hospitalname;
    /**
     * A String here but Integer in DecreesModel, so a rating of 4 must be set as "4".
     */
    @SerializedName("SATISFYRATE")
    @Expose
    private String satisfyrate;

    public String getDecreeidfk() {
        return decreeidfk;
    }

    public void setDecreeidfk(String decreeidfk) {
        this.decreeidfk = decreeidfk;
    }

    public String getDecreedate() {
        return decreedate;
    }

    public void setDecreedate(String decreedate) {
        this.decreedate = decreedate;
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

    public String getContactnotes() {
        return contactnotes;
    }

    public void setContactnotes(String contactnotes) {
        this.contactnotes = contactnotes;
    }

    public String getProcedureidfk() {
        return procedureidfk;
    }

    public void setProcedureidfk(String procedureidfk) {
        this.procedureidfk = procedureidfk;
    }

    public String getProcedurename() {
        return procedurename;
    }

    public void setProcedurename(String procedurename) {
        this.procedurename = procedurename;
    }

    public String getIcd10code() {
        return icd10code;
    }

    public void setIcd10code(String icd10code) {
        this.icd10code = icd10code;
    }

    public String getDiagnosisname() {
        return diagnosisname;
    }

    public void setDiagnosisname(String diagnosisname) {
        this.diagnosisname = diagnosisname;
    }

    public String getHospitalidfk() {
        return hospitalidfk;
    }

    public void setHospitalidfk(String hospitalidfk) {
        this.hospitalidfk = hospitalidfk;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getSatisfyrate() {
        return satisfyrate;
    }

    public void setSatisfyrate(String satisfyrate) {
        this.satisfyrate = satisfyrate;
    }


}
