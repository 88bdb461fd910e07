package api;

import com.google.gson.annotations.SerializedName;

/**
 * What the push backend answers to the client store call.
 */
public class ApiResponse {
    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }
}
