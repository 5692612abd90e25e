package com.my.mcgc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of a game center server method. The server's address is the "server" of the settings
 * asset mcgc.json.
 */
public class MCGCRequest {
    /**
     * The callback for requests sent with {@link MCGCSession#performRequest(MCGCRequest)}.
     */
    public interface ResponseCallback {
        /**
         * response is the server's answer, error or not; it is null when the server could not be
         * reached, and error tells why.
         */
        void onResponse(MCGCResponse response, MCGCException error);
    }

    private static final String SETTINGS_FILE = "mcgc.json";
    private static final int TIMEOUT = 15000; // milliseconds

    private static String mServerUrl;

    private final String mMethod;
    private final JSONObject mParameters = new JSONObject();
    private ResponseCallback mCallback;

    /**
     * Creates a request of a server method.
     *
     * @param method server method name.
     */
    public MCGCRequest(String method) {
        mMethod = method;
    }

    private static synchronized String serverUrl() throws JSONException {
        if (mServerUrl == null) {
            mServerUrl = new JSONObject(MCGCUtils.getAssetsFile(SETTINGS_FILE)).getString("server");
        }
        return mServerUrl;
    }

    /**
     * Adds a parameter of the method.
     *
     * @param name parameter name.
     * @param value a string, number, boolean, JSONObject or JSONArray.
     * @return this request.
     */
    public MCGCRequest addParameter(String name, Object value) {
        try {
            mParameters.put(name, value);
        } catch (JSONException e) {
            MCGCLog.error("Fail to add request parameter " + name, e);
        }
        return this;
    }

    /**
     * Sets the callback that {@link MCGCSession#performRequest(MCGCRequest)} hands the result.
     *
     * @param callback response callback.
     * @return this request.
     */
    public MCGCRequest setCallback(ResponseCallback callback) {
        mCallback = callback;
        return this;
    }

    ResponseCallback callback() {
        return mCallback;
    }

    /**
     * Sends the request on the calling thread.
     *
     * @return the server's answer, which is not an error.
     * @throws MCGCException when the server can't be reached or answers an error.
     */
    public MCGCResponse execute() throws MCGCException {
        MCGCResponse response = send();
        if (response.isError()) {
            throw response.getError();
        }
        return response;
    }

    /**
     * Posts the method, the game id, the session's token and the parameters as JSON.
     *
     * @return the server's answer, error or not.
     * @throws MCGCException when the server can't be reached or its answer can't be read.
     */
    MCGCResponse send() throws MCGCException {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("method", mMethod);
            body.put("game_id", MCGC.gameId());
            body.put("token", MCGCSession.currentSession().token());
            body.put("params", mParameters);

            connection = (HttpURLConnection) new URL(serverUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new MCGCException(MCGCException.NETWORK_ERROR, "HTTP status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new MCGCResponse(new JSONObject(MCGCUtils.readStream(in)));
            }
        } catch (IOException | JSONException e) {
            throw new MCGCException(MCGCException.NETWORK_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
