/*
 * Backs a decrees screen with three requests: loading decrees for a national ID, fetching an
 * access token and saving a survey. Each request is a repository Single whose outcome is posted as
 * a Resource into a SingleLiveEvent. A request posts true to its progress event first, except
 * getDecrees when firstTime is true. When the Single succeeds or fails, it posts false followed by
 * the value or the error message. Decree and token requests share decreesPP, while the survey uses
 * surveyPP. All subscriptions sit in one CompositeDisposable that onCleared disposes.
 */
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

public class DecreesViewModel extends ViewModel {

    private TokenRepository tokenRepository;
    private DecreesRepository decreesRepository;
    /**
     * Collects every request subscription so onCleared can cancel all of them in one call.
     */
    private CompositeDisposable disposable;

    /**
     * Receives one Resource per finished getDecrees call: the list on success, or the error
     * message with null data on failure.
     */
    private SingleLiveEvent<Resource<List<DecreesModel>>> decreesMLD;
    /**
     * Progress flag written by both getDecrees and getToken, so an observer cannot tell from it
     * which request is running.
     */
    private SingleLiveEvent<Boolean> decreesPP;

    private SingleLiveEvent<Resource<TokenModel>> tokenMLD;

    /**
     * Result of saveSurvey, paired with its own progress flag surveyPP rather than decreesPP.
     */
    private SingleLiveEvent<Resource<ResultModel>> surveyMLD;
    private SingleLiveEvent<Boolean> surveyPP;

    public DecreesViewModel() {
        tokenRepository = TokenRepository.getInstance();
        decreesRepository = DecreesRepository.getInstance();
        disposable = new CompositeDisposable();

        decreesMLD = new SingleLiveEvent<>();
        decreesPP = new SingleLiveEvent<>();

        tokenMLD = new SingleLiveEvent<>();

        surveyMLD = new SingleLiveEvent<>();
        surveyPP = new SingleLiveEvent<>();
    }

    // for decrees
    public LiveData<Resource<List<DecreesModel>>> getDecreesMLD() {
        return decreesMLD;
    }

    public LiveData<Boolean> getDecreesPP() {
        return decreesPP;
    }

    /**
     * When firstTime is true, no progress is shown up front. Both outcomes still post false, so
     * observers must accept a false without an earlier true.
     */
    public void getDecrees(final String token, String nationalID, final boolean firstTime) {
        if (!firstTime)
            decreesPP.postValue(true);

        // subscribeWith returns the observer itself, which is a Disposable, so it can be handed
        // straight to the composite for later cancellation.
        disposable.add(
                decreesRepository.getDecrees(token, nationalID)
                        .subscribeWith(new DisposableSingleObserver<List<DecreesModel>>() {
                            @Override
                            public void onSuccess(List<DecreesModel> decreesModels) {
                                // In both branches the false progress value is posted before the
                                // Resource.
                                decreesPP.postValue(false);
                                decreesMLD.postValue(Resource.success(decreesModels));
                            }

                            @Override
                            public void onError(Throwable e) {
                                decreesPP.postValue(false);
                                // Only the throwable's message survives, and it may be null; the
                                // exception object and any cause are dropped.
                                decreesMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // for token
    public LiveData<Resource<TokenModel>> getTokenMLD() {
        return tokenMLD;
    }

    public void getToken(String contentType, String username, String password, String grantType) {
        // Token progress reuses decreesPP, as this ViewModel has no token progress event of its
        // own.
        decreesPP.postValue(true);
        disposable.add(
                tokenRepository.getToken(contentType, username, password, grantType)
                        .subscribeWith(new DisposableSingleObserver<TokenModel>() {
                            @Override
                            public void onSuccess(TokenModel tokenModel) {
                                decreesPP.postValue(false);
                                tokenMLD.postValue(Resource.success(tokenModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                decreesPP.postValue(false);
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

    public void saveSurvey(String token, SurveyModel surveyModel, String userID, String userName) {
        // Survey progress goes to surveyPP, independent of decreesPP, so a survey save and a
        // decree load can show progress separately.
        surveyPP.postValue(true);
        disposable.add(
                decreesRepository.saveSurvey(token, surveyModel, userID, userName)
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
        // dispose, unlike clear, also leaves the composite disposed, so any subscription added to
        // it afterwards is cancelled at once.
        disposable.dispose();
    }
}
