/*
 * Builds Retrofit instances that share one lazily created OkHttpClient with 30-second connect,
 * read and write timeouts and a logging interceptor. getInstance creates that client on its first
 * call, then builds a fresh Retrofit for the given base URL with Gson conversion and RxJava2 call
 * adaptation. Each log line passes through maskCredentials before reaching OkHttp's default
 * logger, which blanks Authorization headers and password values.
 */
package com.ralrizo.apps.smcportal.Network;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.ralrizo.apps.smcportal.BuildConfig;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    /**
     * Case-insensitive; group 1 keeps the password= prefix and the value up to the next & or
     * whitespace is replaced, so username=a&password=x1&grant_type=password becomes
     * username=a&password=****&grant_type=password, the last value untouched because no = follows
     * it.
     */
    private static final Pattern PASSWORD_PARAM = Pattern.compile("(?i)(password=)[^&\\s]*");
    private static final String AUTHORIZATION_PREFIX = "Authorization:";

    private OkHttpClient okHttpClient = null;

    public APIClient() {
    }

    public Retrofit getInstance(String url) {
        if (okHttpClient == null) {
            initialOkHttpClient();
        }
        return new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(url)
                .build();
    }

    private void initialOkHttpClient()
    {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                HttpLoggingInterceptor.Logger.DEFAULT.log(maskCredentials(message));
            }
        });
        // Bodies (tokens, medical data) are logged in debug builds only.
        httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.HEADERS);

        builder.addInterceptor(httpLoggingInterceptor);
        okHttpClient = builder.build();
    }

    private static String maskCredentials(String message) {
        if (message == null) {
            return null;
        }
        // Compared ignoring case and only at the start of the line, so any header line naming
        // Authorization is replaced whole, whatever scheme or token follows it.
        if (message.regionMatches(true, 0, AUTHORIZATION_PREFIX, 0, AUTHORIZATION_PREFIX.length())) {
            return AUTHORIZATION_PREFIX + " ****";
        }
        return PASSWORD_PARAM.matcher(message).replaceAll("$1****");
    }

}
