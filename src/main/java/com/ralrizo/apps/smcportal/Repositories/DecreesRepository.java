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

/**
 * Shared instance created on first use; its API service is built once from BASEURL.
 */
public class DecreesRepository {
    private APIClient apiClient = new APIClient();
    private APIService apiService = apiClient.getInstance(Consts.BASEURL).create(APIService.class);
    private static DecreesRepository decreaseRepository;

    public static DecreesRepository getInstance() {
        if (decreaseRepository == null) {
            decreaseRepository = new DecreesRepository();
        }
        return decreaseRepository;
    }

    /**
     * The request runs on the IO scheduler and the result arrives on the Android main thread, so
     * subscribers can update views directly.
     */
    public Single<List<DecreesModel>> getDecreases(String header , String code) {
        return apiService.getDecrees(header,code).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same threading as getDecreases; the survey, code and UUID are passed through unchanged.
     */
    public Single<ResultModel> saveSurvey(String header, SurveyModel userSuggestion, String code, String UUID) {
        return apiService.saveSurvey(header, userSuggestion, code, UUID).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }
}
