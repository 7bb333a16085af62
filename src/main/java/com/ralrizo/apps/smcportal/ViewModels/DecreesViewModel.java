package com.ralrizo.apps.smcportal.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.apps.smcportal.Models.DecreesModel;
import com.ralrizo.apps.smcportal.Models.ResultModel;
import com.ralrizo.apps.smcportal.Models.SurveyModel;
import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Repositories.DecreesRepository;
import com.ralrizo.apps.smcportal.Repositories.TokenRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

/**
 * Serves the decree list, token and survey requests for one screen. Each request has a result
 * event and a progress event. Every subscription goes into one composite, so all of them end with
 * this view model.
 */
public class DecreesViewModel extends ViewModel {

    private TokenRepository tokenRepository;
    private DecreesRepository decreaseRepository;
    private CompositeDisposable disposable;

    private SingleLiveEvent<Resource<List<DecreesModel>>> decreaseMLD;
    private SingleLiveEvent<Boolean> decreasePP;

    private SingleLiveEvent<Resource<TokenModel>> tokenMLD;

    private SingleLiveEvent<Resource<ResultModel>> surveyMLD;
    private SingleLiveEvent<Boolean> surveyPP;

    public DecreesViewModel() {
        tokenRepository = TokenRepository.getInstance();
        decreaseRepository = DecreesRepository.getInstance();
        disposable = new CompositeDisposable();

        decreaseMLD = new SingleLiveEvent<>();
        decreasePP = new SingleLiveEvent<>();

        tokenMLD = new SingleLiveEvent<>();

        surveyMLD = new SingleLiveEvent<>();
        surveyPP = new SingleLiveEvent<>();
    }

    // for decreases
    public LiveData<Resource<List<DecreesModel>>> getDecreaseMLD() {
        return decreaseMLD;
    }

    public LiveData<Boolean> getDecreasePP() {
        return decreasePP;
    }

    /**
     * When firsTime is true, no progress is shown up front. Both outcomes still post false, so
     * observers must accept a false without an earlier true.
     */
    public void getDecrees(final String userID, String cityId, final boolean firsTime) {
        if (!firsTime)
            decreasePP.postValue(true);

        // Adding to the composite ties the request to this view model's lifetime. Results go out
        // through postValue, which is legal from any thread the observer callbacks may run on.
        disposable.add(
                decreaseRepository.getDecreases(userID, cityId)
                        .subscribeWith(new DisposableSingleObserver<List<DecreesModel>>() {
                            @Override
                            public void onSuccess(List<DecreesModel> decreesModels) {
                                // Progress false is posted before the result, so an observer
                                // reacting to the result finds the indicator already hidden.
                                decreasePP.postValue(false);
                                decreaseMLD.postValue(Resource.success(decreesModels));
                            }

                            @Override
                            public void onError(Throwable e) {
                                decreasePP.postValue(false);
                                // The error carries only the throwable's message, which may be
                                // null, and no data.
                                decreaseMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // for token
    public LiveData<Resource<TokenModel>> getTokenMLD() {
        return tokenMLD;
    }

    public void getToken(String appKey, String appID, String userKey, String userID) {
        // Token requests report through the decree progress flag, so one indicator covers both
        // kinds of call.
        decreasePP.postValue(true);
        disposable.add(
                tokenRepository.getToken(appKey, appID, userKey, userID)
                        .subscribeWith(new DisposableSingleObserver<TokenModel>() {
                            @Override
                            public void onSuccess(TokenModel tokenModel) {
                                decreasePP.postValue(false);
                                tokenMLD.postValue(Resource.success(tokenModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                decreasePP.postValue(false);
                                tokenMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    public LiveData<Resource<ResultModel>> getSurveyMLD() {
        return surveyMLD;
    }

    public LiveData<Boolean> getSurveyPP() {
        return surveyPP;
    }

    /**
     * Survey saving has its own progress flag, separate from the decree and token requests.
     */
    public void saveSurvey(String userID, SurveyModel surveyModel, String pass, String token) {
        surveyPP.postValue(true);
        disposable.add(
                decreaseRepository.saveSurvey(userID, surveyModel, pass, token)
                        .subscribeWith(new DisposableSingleObserver<ResultModel>() {
                            @Override
                            public void onSuccess(ResultModel resultModel) {
                                surveyPP.postValue(false);
                                surveyMLD.postValue(Resource.success(resultModel));

                            }

                            @Override
                            public void onError(Throwable e) {
                                surveyPP.postValue(false);
                                surveyMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // dispose, unlike clear, also disposes any request added after this point as soon as it is
        // added.
        disposable.dispose();
    }
}
