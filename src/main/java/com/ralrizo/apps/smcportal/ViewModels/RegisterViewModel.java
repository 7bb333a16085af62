/*
 * Supports a sign-up flow through six repository Singles: cities, the regions of a city, a
 * national-ID check, an access token, user registration and sending a verification code. Each
 * result is posted as a Resource into a SingleLiveEvent, with the value on success or the error
 * message and null data on failure. Every request but getToken posts true to its progress event
 * first and false when the Single ends. sendVerify shares registerPP with registerUser but reports
 * its result on verifyMLD. getToken posts no progress itself, and on failure its type argument
 * picks which other flag to clear. All subscriptions are disposed together in onCleared.
 */
package com.ralrizo.apps.smcportal.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.apps.smcportal.Models.CityModel;
import com.ralrizo.apps.smcportal.Models.SignUpModel;
import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Models.UserModel;
import com.ralrizo.apps.smcportal.Repositories.RegisterRepositories;
import com.ralrizo.apps.smcportal.Repositories.TokenRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class RegisterViewModel extends ViewModel {

    private TokenRepository tokenRepository;
    private RegisterRepositories registerRepositories;
    /**
     * One composite holds all six kinds of request, cancelled together in onCleared.
     */
    private CompositeDisposable disposable;

    /**
     * Cities arrive as a list of CityModel; regionMLD reuses the same element type for regions.
     */
    private SingleLiveEvent<Resource<List<CityModel>>> cityMLD;
    private SingleLiveEvent<Boolean> cityPP;

    private SingleLiveEvent<Resource<List<CityModel>>> regionMLD;
    private SingleLiveEvent<Boolean> regionPP;

    /**
     * checkID's response string, or its error message with null data.
     */
    private SingleLiveEvent<Resource<String>> idMLD;
    private SingleLiveEvent<Boolean> idPP;

    /**
     * Token result; getToken posts no progress of its own.
     */
    private SingleLiveEvent<Resource<TokenModel>> tokenMLD;

    private SingleLiveEvent<Resource<UserModel>> registerMLD;
    /**
     * Shared by registerUser and sendVerify.
     */
    private SingleLiveEvent<Boolean> registerPP;

    /**
     * Declared without private, so classes in this package can reach it directly, not only through
     * getVerifyMLD.
     */
    SingleLiveEvent<Resource<String>> verifyMLD;

    public RegisterViewModel() {
        tokenRepository = TokenRepository.getInstance();
        registerRepositories = RegisterRepositories.getInstance();
        disposable = new CompositeDisposable();
        cityMLD = new SingleLiveEvent<>();
        cityPP = new SingleLiveEvent<>();
        regionMLD = new SingleLiveEvent<>();
        regionPP = new SingleLiveEvent<>();
        idMLD = new SingleLiveEvent<>();
        idPP = new SingleLiveEvent<>();
        tokenMLD = new SingleLiveEvent<>();
        registerMLD = new SingleLiveEvent<>();
        registerPP = new SingleLiveEvent<>();
        verifyMLD = new SingleLiveEvent<>();
    }

    // city
    public LiveData<Resource<List<CityModel>>> getCityMLD() {
        return cityMLD;
    }

    public LiveData<Boolean> getCityPP() {
        return cityPP;
    }

    public void getCities(String token) {
        // Progress goes true before subscribing and false in both callbacks, ahead of the
        // Resource.
        cityPP.postValue(true);
        disposable.add(
                registerRepositories.getCities(token)
                        .subscribeWith(new DisposableSingleObserver<List<CityModel>>() {
                            @Override
                            public void onSuccess(List<CityModel> cityModels) {
                                cityPP.postValue(false);
                                cityMLD.postValue(Resource.success(cityModels));
                            }

                            @Override
                            public void onError(Throwable e) {
                                cityPP.postValue(false);
                                // On failure the data is null, so observers must read the message
                                // instead.
                                cityMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // region
    public LiveData<Boolean> getRegionPP() {
        return regionPP;
    }

    public LiveData<Resource<List<CityModel>>> getRegionMLD() {
        return regionMLD;
    }

    public void getRegions(String token, String cityID) {
        // cityID is passed on as a string, unchanged; the regions come back as CityModel items.
        regionPP.postValue(true);
        disposable.add(
                registerRepositories.getRegions(token, cityID)
                        .subscribeWith(new DisposableSingleObserver<List<CityModel>>() {
                            @Override
                            public void onSuccess(List<CityModel> regionModels) {
                                regionPP.postValue(false);
                                regionMLD.postValue(Resource.success(regionModels));
                            }

                            @Override
                            public void onError(Throwable e) {
                                regionPP.postValue(false);
                                regionMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // check ID
    public LiveData<Resource<String>> getIdMLD() {
        return idMLD;
    }

    public LiveData<Boolean> getIdPP() {
        return idPP;
    }

    public void checkID(String token, String nationalID) {
        // The national ID is forwarded unchanged and the repository's string reply is posted on
        // idMLD.
        idPP.postValue(true);
        disposable.add(
                registerRepositories.checkID(token, nationalID)
                        .subscribeWith(new DisposableSingleObserver<String>() {
                            @Override
                            public void onSuccess(String s) {
                                idPP.postValue(false);
                                idMLD.postValue(Resource.success(s));
                            }

                            @Override
                            public void onError(Throwable e) {
                                idPP.postValue(false);
                                idMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // for token
    public LiveData<Resource<TokenModel>> getTokenMLD() {
        return tokenMLD;
    }

    public void getToken(String contentType, String username, String password, String grantType, String type) {
        // No progress value is posted before subscribing or on success, so whatever flag the
        // caller set stays as it was until a later request changes it.
        disposable.add(
                tokenRepository.getToken(contentType, username, password, grantType)
                        .subscribeWith(new DisposableSingleObserver<TokenModel>() {
                            @Override
                            public void onSuccess(TokenModel tokenModel) {
                                tokenMLD.postValue(Resource.success(tokenModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                // type picks the flag to clear on failure: c for cityPP, r for
                                // regionPP, g for registerPP, i for idPP; any other value clears
                                // none, e.g. r posts false to regionPP only. equals is called on
                                // type, so it must not be null.
                                if (type.equals("c"))
                                    cityPP.postValue(false);
                                else if (type.equals("r"))
                                    regionPP.postValue(false);
                                else if (type.equals("g"))
                                    registerPP.postValue(false);
                                else if (type.equals("i"))
                                    idPP.postValue(false);
                                // The token error is posted for every type, after any flag is
                                // cleared.
                                tokenMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // for Register User
    public LiveData<Resource<UserModel>> getRegisterMLD() {
        return registerMLD;
    }

    public LiveData<Boolean> getRegisterPP() {
        return registerPP;
    }

    public void registerUser(String token, SignUpModel signUpModel, String userName, String password) {
        // Registration progress uses registerPP, which sendVerify also writes, so overlapping
        // calls can clear each other's indicator.
        registerPP.postValue(true);
        disposable.add(
                registerRepositories.registerUser(token, signUpModel, userName, password)
                        .subscribeWith(new DisposableSingleObserver<UserModel>() {
                            @Override
                            public void onSuccess(UserModel userModel) {
                                registerPP.postValue(false);
                                registerMLD.postValue(Resource.success(userModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                registerPP.postValue(false);
                                // Errors keep only the message, which may be null.
                                registerMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    public LiveData<Resource<String>> getVerifyMLD() {
        return verifyMLD;
    }

    /**
     * code is passed through to the repository unchanged. The result arrives on verifyMLD, not on
     * registerMLD.
     */
    public void sendVerify(String token, String userName, String mobile, int code) {
        // Verification shows progress on registerPP; when it finishes, false is posted there
        // before verifyMLD receives the outcome.
        registerPP.postValue(true);
        disposable.add(
                registerRepositories.sendVerification(token, userName, mobile, code)
                        .subscribeWith(new DisposableSingleObserver<String>() {
                            @Override
                            public void onSuccess(String s) {
                                registerPP.postValue(false);
                                verifyMLD.postValue(Resource.success(s));
                            }

                            @Override
                            public void onError(Throwable e) {
                                registerPP.postValue(false);
                                verifyMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // dispose seals the composite, so a request started after clearing is cancelled as soon as
        // it is added.
        disposable.dispose();
    }
}
