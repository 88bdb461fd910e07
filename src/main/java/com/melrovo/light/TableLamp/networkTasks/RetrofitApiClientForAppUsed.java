/*
 * Lazily builds one shared Retrofit client with a lenient Gson converter; the second null check
 * inside the class lock stops concurrent first callers from building it twice.
 */
package com.melrovo.light.TableLamp.networkTasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClientForAppUsed {

    /**
     * Default base URL, used when the system property below is unset.
     */
    private static final String BASE_URL = "https://push-service.example/";
    private static Retrofit retrofit = null;
    /**
     * Lenient parsing lets Gson accept loosely formed JSON, such as unquoted names.
     */
    private static final Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * Not instantiable; callers use getClient.
     */
    private RetrofitApiClientForAppUsed() {}

    /**
     * Returns the cached client; only the first call reads the tablelamp.push.url system property,
     * falling back to BASE_URL, so later changes to that property have no effect.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            synchronized (RetrofitApiClientForAppUsed.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(System.getProperty("tablelamp.push.url", BASE_URL))
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();
                }
            }
        }
        return retrofit;
    }
}
