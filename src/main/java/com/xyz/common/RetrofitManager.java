/*
 * Lazily builds one process-wide holder of Retrofit API services for the backend. getInstance uses
 * double-checked locking on a private lock array with a volatile field, so the constructor runs
 * once even when first calls race; only the Context from that first call is used. The constructor
 * builds two ApiService proxies over separate OkHttp clients, one with 5-second connect and read
 * timeouts and one with 30-second ones. getApiService hands out the short-timeout one.
 */
package com.xyz.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static final byte[] lock = new byte[0];

    private static volatile RetrofitManager instance;

    public static RetrofitManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RetrofitManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each service gets Gson for bodies and RxJava2 call adapters, so interface methods may return
     * RxJava types. Retrofit rejects a base URL whose path does not end in a slash.
     */
    public static <T> T createService(OkHttpClient okHttpClient, String baseUrl, Class<T> cls) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()
                .create(cls);
    }

    private ApiService shortTimeoutService;
    private ApiService longTimeoutService;

    private RetrofitManager(Context context) {
        shortTimeoutService = createService(newClient(context, 5, 5), getBaseUrl(), ApiService.class);
        longTimeoutService = createService(newClient(context, 30, 30), getBaseUrl(), ApiService.class);
    }

    /**
     * The backend's address: the system property uacc.api.url when set, else the product's own.
     */
    private static String getBaseUrl() {
        // Java's System.getProperty reads this process's JVM properties, so an override must be
        // set in-process before the first getInstance call.
        return System.getProperty("uacc.api.url", "https://api.service.example/v3d6d6/");
    }


    private OkHttpClient newClient(Context context, int connectTimeout, int readTimeout) {
        // The write timeout stays 30 seconds for both clients; only the connect and read timeouts
        // differ.
        return newClientBuilder(context)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private OkHttpClient.Builder newClientBuilder(Context context) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies of every request and response, with the device
        // fields, so only a debuggable build logs at all.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logging.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        client.addInterceptor(logging);
        return client;
    }

    public ApiService getApiService() {
        return shortTimeoutService;
    }
}
