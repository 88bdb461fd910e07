package io.appwrite.services;

import java.io.IOException;

import io.appwrite.Client;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the file backend's Storage service (io.appwrite:sdk-for-android is not served):
 * only getFileDownload, which asks the backend for a file over OkHttp and returns the HTTP
 * response; a refused request throws, as the real client does.
 */
public class Storage {
    private final Client client;

    public Storage(Client client) {
        this.client = client;
    }

    public Response getFileDownload(String fileId) throws IOException {
        String url = client.getEndpoint() + "/storage/files/" + fileId + "/download?project=" + client.getProject();
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("file " + fileId + ": HTTP " + response.code());
        }
        return response;
    }
}
