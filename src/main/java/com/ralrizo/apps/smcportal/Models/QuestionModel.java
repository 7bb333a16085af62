/*
 * Holds one question-bank entry: question and answer text, up and down vote counts and an exact
 * BigDecimal id, each bound to a JSON key by @SerializedName.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class QuestionModel {
    @SerializedName("QUESTION")
    @Expose
    private String question;
    @SerializedName("ANSWER")
    @Expose
    private String answer;
    @SerializedName("RATEDOWN")
    @Expose
    private Integer ratedown;
    @SerializedName("RATEUP")
    @Expose
    private Integer rateup;

    @SerializedName("ID")
    @Expose
    private BigDecimal id;
    private String MODDATE;
    /**
     * Starts as an empty string; the implicit no-argument constructor lets Gson run this
     * initializer, so status stays "" when the key is absent, but an explicit JSON null sets it to
     * null.
     */
    private String status="";

    public String getMODDATE() {
        return MODDATE;
    }

    public void setMODDATE(String MODDATE) {
        this.MODDATE = MODDATE;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getRatedown() {
        return ratedown;
    }

    public void setRatedown(Integer ratedown) {
        this.ratedown = ratedown;
    }

    public Integer getRateup() {
        return rateup;
    }

    public void setRateup(Integer rateup) {
        this.rateup = rateup;
    }

    public BigDecimal getId() {
        return id;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }
}
