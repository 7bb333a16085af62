/*
 * Gives the FAQ screens categories, paged questions and votes as RxJava Singles whose requests run
 * on the IO scheduler and whose results arrive on the Android main thread. A single lazily created
 * instance holds the API service, built from APIClient for Consts.BASEURL. Unlike the other
 * repositories, none of these calls takes a header argument.
 */
package com.ralrizo.apps.smcportal.Repositories;

import com.ralrizo.apps.smcportal.Models.CategoriesModel;
import com.ralrizo.apps.smcportal.Models.MainQuestion;
import com.ralrizo.apps.smcportal.Models.ResultModel;
import com.ralrizo.apps.smcportal.Network.APIClient;
import com.ralrizo.apps.smcportal.Network.APIService;
import com.ralrizo.apps.smcportal.Preferences.Consts;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FQRepository {
    private APIClient apiClient = new APIClient();
    /**
     * The service is created once per instance, and getInstance keeps only one instance, so every
     * FAQ call shares it.
     */
    private APIService apiService = apiClient.getInstance(Consts.BASEURL).create(APIService.class);
    private static FQRepository instance;

    /**
     * Returns the same instance after the first call.
     */
    public static FQRepository getInstance() {
        if (instance == null) {
            instance = new FQRepository();
        }
        return instance;
    }


    /**
     * Takes no arguments; the whole category list comes back in one Single.
     */
    public Single<List<CategoriesModel>> getCategories() {
        return apiService.getCategories().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    // the answer is not sent; the request always uses an empty one
    public Single<MainQuestion> getQuestions(String question, int categoryID, String answer, int page) {
        return apiService.getQuestions(question, categoryID, "", page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The vote is sent with only the id and rate type, no header; the result is observed on the main
     * thread.
     */
    public Single<ResultModel> saveVotes(int id,int rateType) {
        return apiService.saveVote(id,rateType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
