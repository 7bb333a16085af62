/*
 * Wraps one page of question search results, read through getQuestions, with a hasnext flag; both
 * stay null when the response omits them, so check before iterating or unboxing.
 */
package com.ralrizo.apps.smcportal.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainQuestion {
    @SerializedName("data")
    @Expose
    private List<QuestionModel> data = null;
    @SerializedName("hasnext")
    @Expose
    private Boolean hasnext;

    public Boolean getHasnext() {
        return hasnext;
    }

    public void setHasnext(Boolean hasnext) {
        this.hasnext = hasnext;
    }

    public List<QuestionModel> getQuestions() {
        return data;
    }

    public void setData(List<QuestionModel> data) {
        this.data = data;
    }
}
