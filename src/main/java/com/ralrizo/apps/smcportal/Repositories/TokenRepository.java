/*
 * Requests an access token from the token endpoint and returns it as a TokenModel in a Single that
 * runs on the IO scheduler and is observed on the Android main thread. Its service is built from
 * Consts.TOKEN_URL, not BASEURL, because the token path sits outside the API path.
 */
package com.ralrizo.apps.smcportal.Repositories;

import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Network.APIClient;
import com.ralrizo.apps.smcportal.Network.APIService;
import com.ralrizo.apps.smcportal.Preferences.Consts;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TokenRepository {
    private static TokenRepository tokenRepository;
    APIClient apiClient = new APIClient();
    /**
     * Uses TOKEN_URL, so token calls reach a different base path than the repositories built on
     * BASEURL.
     */
    APIService apiService = apiClient.getInstance(Consts.TOKEN_URL).create(APIService.class);

    public static TokenRepository getInstance() {
        if (tokenRepository == null) {
            tokenRepository = new TokenRepository();
        }
        return tokenRepository;
    }

    /**
     * Only the username, password and grant type reach the service; the request starts when a
     * subscriber is attached.
     */
    public Single<TokenModel> getToken(String contentType, String username, String password, String grantType) {
        return apiService.getToken(username, password, grantType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
