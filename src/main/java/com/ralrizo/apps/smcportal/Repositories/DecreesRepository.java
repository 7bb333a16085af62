/*
 * Wraps the decree and survey calls of the API service so callers receive RxJava Singles already
 * set to do their network work on the IO scheduler and deliver results on the Android main thread.
 * One lazily created instance builds its service from APIClient for Consts.BASEURL when the field
 * initializers run. No request runs until a caller subscribes to the returned Single.
 */
package com.ralrizo.apps.smcportal.Repositories;

import com.ralrizo.apps.smcportal.Models.DecreesModel;
import com.ralrizo.apps.smcportal.Models.ResultModel;
import com.ralrizo.apps.smcportal.Models.SurveyModel;
import com.ralrizo.apps.smcportal.Network.APIClient;
import com.ralrizo.apps.smcportal.Network.APIService;
import com.ralrizo.apps.smcportal.Preferences.Consts;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DecreesRepository {
    private APIClient apiClient = new APIClient();
    /**
     * Built during field initialization, so the first getInstance call is the one that constructs
     * the client for BASEURL.
     */
    private APIService apiService = apiClient.getInstance(Consts.BASEURL).create(APIService.class);
    private static DecreesRepository decreesRepository;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static DecreesRepository getInstance() {
        if (decreesRepository == null) {
            decreesRepository = new DecreesRepository();
        }
        return decreesRepository;
    }

    /**
     * The header and national id are passed straight to the service. subscribeOn moves the request
     * off the main thread, and observeOn brings the list back onto it so subscribers can update
     * views.
     */
    public Single<List<DecreesModel>> getDecrees(String header , String nationalID) {
        return apiService.getDecrees(header,nationalID).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same threading as getDecrees; the survey, user id and user name are passed through unchanged.
     */
    public Single<ResultModel> saveSurvey(String header, SurveyModel surveyModel, String userID, String userName) {
        return apiService.saveSurvey(header, surveyModel, userID, userName).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }
}
