/*
 * Retrofit endpoint that POSTs a UserInfo as the request body to api/client/store and returns a
 * Call yielding the parsed ApiResponse.
 */
package com.melrovo.light.TableLamp.networkTasks;

import api.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterfaceforAppUsed
{
    @POST("api/client/store")
    Call<ApiResponse> puttokenAndTimeZone(
            @Body UserInfo userdetails);
}
