/*
 * Logs a user in through the API service and returns the resulting UserModel as a Single that runs
 * on the IO scheduler and reports on the Android main thread. One lazily created instance holds
 * the service, built for Consts.BASEURL.
 */
package com.ralrizo.apps.smcportal.Repositories;

import com.ralrizo.apps.smcportal.Models.UserModel;
import com.ralrizo.apps.smcportal.Network.APIClient;
import com.ralrizo.apps.smcportal.Network.APIService;
import com.ralrizo.apps.smcportal.Preferences.Consts;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginRepository {
    private APIClient apiClient = new APIClient();
    APIService apiService = apiClient.getInstance(Consts.BASEURL).create(APIService.class);
    private static LoginRepository loginRepository;

    /**
     * Lazy creation: the first call constructs the repository, and later calls reuse it.
     */
    public static LoginRepository getLoginRepository(){
        if(loginRepository == null)
            loginRepository = new LoginRepository();
        return loginRepository;
    }

    /**
     * The header, username and password are forwarded as given. The UserModel arrives on the main
     * thread once a subscriber is attached.
     */
    public Single<UserModel> loginUser(String header,String username,String password){
        return apiService.loginUser(header,username,password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
