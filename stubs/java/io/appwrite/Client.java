package io.appwrite;

import android.content.Context;

/**
 * Stand-in for the file backend's Android client (io.appwrite:sdk-for-android is not served):
 * only the members the app calls, holding the endpoint and project for the Storage service.
 */
public class Client {
    private String endpoint = "https://HOSTNAME/v1";
    private String project = "";

    public Client(Context context) {
    }

    public Client setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public Client setProject(String project) {
        this.project = project;
        return this;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProject() {
        return project;
    }
}
