/*
 * Sends the forgotten-password request through the API service and returns the server's reply as a
 * plain string. A single lazily created instance holds a service built for Consts.BASEURL.
 */
package com.ralrizo.apps.smcportal.Repositories;

import com.ralrizo.apps.smcportal.Network.APIClient;
import com.ralrizo.apps.smcportal.Network.APIService;
import com.ralrizo.apps.smcportal.Preferences.Consts;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ForgetRepository {
    private APIClient apiClient = new APIClient();
    private APIService apiService = apiClient.getInstance(Consts.BASEURL).create(APIService.class);
    private static ForgetRepository instance;

    public static ForgetRepository getInstance() {
        if (instance == null) {
            instance = new ForgetRepository();
        }
        return instance;
    }

    /**
     * All five arguments go through unchanged. The call runs on the IO scheduler and is observed
     * on the main thread, so nothing is sent until the caller subscribes.
     */
    public Single<String> forgetPass(String header, String nationalID, String userName,String phone ,String password) {
        return apiService.forgetPassword(header, nationalID, userName,phone, password)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                ;

    }
}
