/*
 * Request body for the token and time zone POST; Gson writes each field under its SerializedName,
 * for example token as uid and timeZone as timezone.
 */
package com.melrovo.light.TableLamp.networkTasks;

import com.google.gson.annotations.SerializedName;

public class UserInfo
{
    @SerializedName("uid")
     String token;

    @SerializedName("app_secret")
     String app_secret;

    @SerializedName("application_ref")
     String application_ref;

    /**
     * Sent as a plain int; its unit is whatever the caller passes to setTimeZone.
     */
    @SerializedName("timezone")
     int timeZone;

    public void setToken(String token) {
        this.token = token;
    }

    public void setApp_secret(String app_secret) {
        this.app_secret = app_secret;
    }

    public void setApplication_ref(String application_ref) {
        this.application_ref = application_ref;
    }


    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
