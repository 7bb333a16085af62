/*
 * Drives a forget-password screen with two requests: one fetches an access token and the other
 * sends account details and a password to the forget repository. Each request is a repository
 * Single whose outcome is posted as a Resource into a SingleLiveEvent. Both set forgetPP true
 * before subscribing and false when the Single succeeds or fails. They then post the TokenModel to
 * tokenMLD or the response string to forgetMLD. Subscriptions are collected in one
 * CompositeDisposable that onCleared clears.
 */
package com.ralrizo.apps.smcportal.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Repositories.ForgetRepository;
import com.ralrizo.apps.smcportal.Repositories.TokenRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class ForgetViewModel extends ViewModel {

    private TokenRepository tokenRepository;
    private ForgetRepository forgetRepository;
    /**
     * Holds both request subscriptions so onCleared can cancel them together.
     */
    private CompositeDisposable disposable;

    private SingleLiveEvent<Resource<String>> forgetMLD;
    /**
     * Single progress flag for both forgetPass and getToken.
     */
    private SingleLiveEvent<Boolean> forgetPP;

    private SingleLiveEvent<Resource<TokenModel>> tokenMLD;

    public ForgetViewModel() {
        tokenRepository = TokenRepository.getInstance();
        forgetRepository = ForgetRepository.getInstance();
        disposable = new CompositeDisposable();

        forgetMLD = new SingleLiveEvent<>();
        forgetPP = new SingleLiveEvent<>();
        tokenMLD = new SingleLiveEvent<>();
    }

    // for forget pass
    public LiveData<Resource<String>> getForgetMLD() {
        return forgetMLD;
    }

    public LiveData<Boolean> getForgetPP() {
        return forgetPP;
    }

    public void forgetPass(String token, String ssn, String userName, String mobile, String password) {
        // All five values are sent to the repository unchanged; the response arrives on forgetMLD
        // as a string.
        forgetPP.postValue(true);
        disposable.add(
                forgetRepository.forgetPass(token, ssn, userName, mobile, password)
                        .subscribeWith(new DisposableSingleObserver<String>() {
                            @Override
                            public void onSuccess(String string) {
                                forgetPP.postValue(false);
                                forgetMLD.postValue(Resource.success(string));
                            }

                            @Override
                            public void onError(Throwable e) {
                                forgetPP.postValue(false);
                                // On failure the Resource carries the throwable's message, which
                                // may be null, and no data.
                                forgetMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // for token
    public LiveData<Resource<TokenModel>> getTokenMLD() {
        return tokenMLD;
    }

    public void getToken(String contentType, String username, String password, String grantType) {
        // Token fetches also drive forgetPP, so the flag may be turned off by whichever of two
        // overlapping requests finishes first.
        forgetPP.postValue(true);
        disposable.add(
                tokenRepository.getToken(contentType, username, password, grantType)
                        .subscribeWith(new DisposableSingleObserver<TokenModel>() {
                            @Override
                            public void onSuccess(TokenModel tokenModel) {
                                forgetPP.postValue(false);
                                tokenMLD.postValue(Resource.success(tokenModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                forgetPP.postValue(false);
                                tokenMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes running requests but does not seal the composite, so later additions are
        // still accepted.
        disposable.clear();
    }
}
