/*
 * Serves the sign-up flow: lists of cities and regions, a national-id check, registration and
 * sending a verification code. Each method forwards its arguments to the API service and returns a
 * Single scheduled on the IO thread pool and observed on the Android main thread. A single lazily
 * created instance holds a service built from APIClient for Consts.BASEURL. Region lookups need a
 * city id, so the city list is naturally fetched first.
 */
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
     * Builds the shared instance on first use; all later callers get the same one.
     */
    public static RegisterRepositories getInstance() {
        if (registerRepositories == null) {
            registerRepositories = new RegisterRepositories();
        }
        return registerRepositories;
    }

    /**
     * Only the header is sent; the result is the full city list as CityModel objects.
     */
    public Single<List<CityModel>> getCities(String header) {
        return apiService.getCities(header).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Regions are fetched for the given city id and come back in the same CityModel type
     * as cities.
     */
    public Single<List<CityModel>> getRegions(String header, String cityID) {
        return apiService.getRegions(header,cityID).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the raw string response for the given national id.
     */
    public Single<String> checkID(String header, String nationalID) {
        return apiService.checkID(header,nationalID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The sign-up model travels together with the user name and password, and the created user
     * comes back as a UserModel on the main thread.
     */
    public Single<UserModel> registerUser(String header, SignUpModel signUpModel ,String
            userName,String password){
        return apiService.registerUser(header, signUpModel,userName,password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The user name, mobile and code are forwarded unchanged; the reply is a plain string.
     */
    public Single<String> sendVerification(String header, String userName,String mobile,int code){
        return apiService.sendVerification(header,userName,mobile,code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
