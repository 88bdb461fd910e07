package com.melrovo.light.TableLamp.notification;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.prefs.PrefsStore;

import api.ApiClient;
import api.ApiService;
import api.RegistrationRequest;

/**
 * Sends the push token and time zone offset to the backend through ApiClient.
 */
public class TokenRegistrar {
    PrefsStore preferences;

    TokenRegistrar(Context context) {
        preferences = PrefsStore.getInstance(context);
    }

    void registerToken(String token, int offSet) {
        RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.setToken(token);
        registrationRequest.setOffset(offSet);
        registrationRequest.setKey("ABCDEFGHIJ");
        registrationRequest.setAppId("YOUR_APP_ID");
        Log.e("time", "time retrofit : timezone");

        ApiService service = ApiClient.getInstance().create(ApiService.class);

        // The call is asynchronous. Any response, including an HTTP error, marks the token as
        // uploaded. onFailure only logs, so the flag keeps its old value and no retry happens
        // here.
        service.register(registrationRequest).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    preferences.setLitesTokenUploaded(true);

                    Log.e("putdate", response.body());
                    String message = response.body();
                } catch (Exception e) {
                    // a missing response body is ignored
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("putdate", t.getMessage());
            }
        });
    }

}
