package com.melrovo.light.TableLamp.notification;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.prefs.PrefsStore;

import api.ApiResponse;

import com.melrovo.light.TableLamp.networkTasks.ApiInterfaceforAppUsed;
import com.melrovo.light.TableLamp.networkTasks.RetrofitApiClientForAppUsed;
import com.melrovo.light.TableLamp.networkTasks.UserInfo;

/**
 * Sends the push token and time zone offset to the backend through RetrofitApiClientForAppUsed.
 */
public class TokenRegistrar {
    PrefsStore preferences;

    TokenRegistrar(Context context) {
        preferences = PrefsStore.getInstance(context);
    }

    void registerToken(String token, int offSet) {
        UserInfo registrationRequest = new UserInfo();
        registrationRequest.setToken(token);
        registrationRequest.setTimeZone(offSet);
        registrationRequest.setApp_secret("ABCDEFGHIJ");
        registrationRequest.setApplication_ref("YOUR_APP_ID");
        Log.e("time", "time retrofit : timezone");

        ApiInterfaceforAppUsed service = RetrofitApiClientForAppUsed.getClient().create(ApiInterfaceforAppUsed.class);

        // The call is asynchronous. Only a successful response marks the token as uploaded. An
        // HTTP error or onFailure leaves the flag at its old value, and no retry happens here.
        service.puttokenAndTimeZone(registrationRequest).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        preferences.setLitesTokenUploaded(true);
                    }

                    String message = response.body().getMessage();
                    Log.e("putdate", message);
                } catch (Exception e) {
                    // a missing response body is ignored
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.e("putdate", String.valueOf(t.getMessage()));
            }
        });
    }

}
