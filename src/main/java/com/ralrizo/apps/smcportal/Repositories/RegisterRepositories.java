package com.ralrizo.apps.smcportal.Repositories;

import com.ralrizo.apps.smcportal.Models.CityModel;
import com.ralrizo.apps.smcportal.Models.SignUpModel;
import com.ralrizo.apps.smcportal.Models.UserModel;
import com.ralrizo.apps.smcportal.Network.APIClient;
import com.ralrizo.apps.smcportal.Network.APIService;
import com.ralrizo.apps.smcportal.Preferences.Consts;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RegisterRepositories {
    private APIClient apiClient = new APIClient();
    private APIService apiService = apiClient.getInstance(Consts.BASEURL).create(APIService.class);
    private static RegisterRepositories registerRepositories;

    /**
     * This static accessor shares the class name. Callers get the one shared instance through
     * RegisterRepositories.RegisterRepositories().
     */
    public static RegisterRepositories RegisterRepositories() {
        if (registerRepositories == null) {
            registerRepositories = new RegisterRepositories();
        }
        return registerRepositories;
    }

    /**
     * The header is passed as given. The request runs on IO and the city list arrives on the main
     * thread.
     */
    public Single<List<CityModel>> getCities(String authoriz) {
        return apiService.getCities(authoriz).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Regions are fetched with the given category value and come back in the same CityModel type
     * as cities.
     */
    public Single<List<CityModel>> getRegions(String authoriz, String category) {
        return apiService.getRegions(authoriz,category).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the raw string response for the given user id.
     */
    public Single<String> checkID(String header, String userId) {
        return apiService.checkID(header,userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<UserModel> registerUser(String header, SignUpModel signUpUserModel ,String
            code,String serialNum){
        return apiService.registerUser(header, signUpUserModel,code,serialNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The code, key and func values are forwarded unchanged; the reply is a plain string.
     */
    public Single<String> sendVerification(String header, String code,String key,int func){
        return apiService.sendVerification(header,code,key,func)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
