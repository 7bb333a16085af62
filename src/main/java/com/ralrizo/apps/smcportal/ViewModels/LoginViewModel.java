/*
 * Drives a login screen: getToken fetches an access token, and loginUser sends a token, user name
 * and password and receives a UserModel. Each request is a repository Single whose outcome is
 * posted as a Resource. Both requests share loginPP, set true before subscribing and normally
 * false when the Single finishes, then post to tokenMLD or loginMLD. A login error whose message
 * mentions an unauthorized response is the exception: it leaves loginPP true. Subscriptions live
 * in one CompositeDisposable disposed in onCleared.
 */
package com.ralrizo.apps.smcportal.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Models.UserModel;
import com.ralrizo.apps.smcportal.Repositories.LoginRepository;
import com.ralrizo.apps.smcportal.Repositories.TokenRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class LoginViewModel extends ViewModel {

    private LoginRepository loginRepository;
    private TokenRepository tokenRepository;
    /**
     * Tracks both request subscriptions; onCleared disposes it.
     */
    private CompositeDisposable disposable;

    private SingleLiveEvent<Resource<UserModel>> loginMLD;
    /**
     * Progress flag shared by loginUser and getToken.
     */
    private SingleLiveEvent<Boolean> loginPP;

    private SingleLiveEvent<Resource<TokenModel>> tokenMLD;

    public LoginViewModel() {
        loginRepository = LoginRepository.getLoginRepository();
        tokenRepository = TokenRepository.getInstance();
        disposable = new CompositeDisposable();

        loginMLD = new SingleLiveEvent<>();
        loginPP = new SingleLiveEvent<>();
        tokenMLD = new SingleLiveEvent<>();
    }

    // for login progress
    public LiveData<Boolean> getLoginPP() {
        return loginPP;
    }

    // for user data
    public LiveData<Resource<UserModel>> getUserMLD() {
        return loginMLD;
    }

    public void loginUser(String token, String userName, String password) {
        loginPP.postValue(true);
        disposable.add(
                loginRepository.loginUser(token, userName, password)
                        .subscribeWith(new DisposableSingleObserver<UserModel>() {
                            @Override
                            public void onSuccess(UserModel user) {
                                loginPP.postValue(false);
                                loginMLD.postValue(Resource.success(user));
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The message is null-checked before contains is called on it; a
                                // null message falls to the outer else branch and clears progress.
                                if (e.getMessage() != null) {
                                    // A message containing Unauthorized or 401 posts true instead
                                    // of false, so progress stays on while the error is delivered;
                                    // e.g. a message like HTTP 401 posts true, while a timeout
                                    // message posts false.
                                    if (e.getMessage().contains("Unauthorized") || e.getMessage().contains("401")) {
                                        loginPP.postValue(true);
                                    } else {
                                        loginPP.postValue(false);
                                    }
                                } else {
                                    loginPP.postValue(false);
                                }
                                // The error Resource is posted in every branch, after the progress
                                // value.
                                loginMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // for token
    public LiveData<Resource<TokenModel>> getTokenMLD() {
        return tokenMLD;
    }

    public void getToken(String contentType, String username, String password, String grantType) {
        // Token fetch progress also goes to loginPP, so a token request and a login share one
        // flag.
        loginPP.postValue(true);
        disposable.add(
                tokenRepository.getToken(contentType, username, password, grantType)
                        .subscribeWith(new DisposableSingleObserver<TokenModel>() {
                            @Override
                            public void onSuccess(TokenModel tokenModel) {
                                loginPP.postValue(false);
                                tokenMLD.postValue(Resource.success(tokenModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                loginPP.postValue(false);
                                tokenMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // dispose seals the composite, so subscriptions added after clearing are cancelled
        // immediately.
        disposable.dispose();
    }
}
