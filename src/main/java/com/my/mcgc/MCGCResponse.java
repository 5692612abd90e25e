package com.my.mcgc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer to an {@link MCGCRequest}: its data, or its error.
 */
public class MCGCResponse {
    private final JSONObject mJson;
    private final MCGCException mError;

    MCGCResponse(JSONObject json) {
        mJson = json;
        JSONObject error = json.optJSONObject("error");
        mError = error == null ? null : new MCGCException(error.optInt("code"), error.optString("message"));
    }

    /**
     * Checks whether the server answered with an error.
     *
     * @return true if the server refused the request.
     */
    public boolean isError() {
        return mError != null;
    }

    /**
     * Returns the server's error.
     *
     * @return the error, or null when the request succeeded.
     */
    public MCGCException getError() {
        return mError;
    }

    /**
     * Returns the answer's data as an object.
     *
     * @return data object, or null when the data is not an object.
     */
    public JSONObject dataAsObject() {
        return mJson.optJSONObject("data");
    }

    /**
     * Returns the answer's data as an array.
     *
     * @return data array, or null when the data is not an array.
     */
    public JSONArray dataAsArray() {
        return mJson.optJSONArray("data");
    }
}
