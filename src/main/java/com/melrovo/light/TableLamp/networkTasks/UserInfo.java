package com.melrovo.light.TableLamp.networkTasks;

import json.JsonName;

/**
 * Request body for the client store call; annotations set the JSON keys, e.g. token is sent as
 * "uid".
 */
public class UserInfo
{
    @JsonName("uid")
     String token;

    @JsonName("app_secret")
     String app_secret;

    @JsonName("application_ref")
     String application_ref;

    /**
     * Sent as a whole number.
     */
    @JsonName("timezone")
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
