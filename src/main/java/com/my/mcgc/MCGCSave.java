package com.my.mcgc;

import android.os.Handler;
import android.util.Base64;

import org.json.JSONObject;

/**
 * A named cloud save of the signed in player. Each commit makes a new version on the server; a
 * save remembers the version it is based on.
 */
public class MCGCSave {
    /**
     * The callback for {@link #commit(CommitCallback)}, invoked on the main thread.
     */
    public interface CommitCallback {
        /**
         * save is the committed save, or null when ex is not; ex is an
         * {@link MCGCSaveConflictException} when the server's copy is newer.
         */
        void onCommitted(MCGCSave save, MCGCException ex);
    }

    /**
     * The callback for {@link #update(UpdateCallback)}, invoked on the main thread.
     */
    public interface UpdateCallback {
        /**
         * save is the updated save, or null when ex is not.
         */
        void onUpdated(MCGCSave save, MCGCException ex);
    }

    /** The server's error code for a commit based on an older version. */
    private static final int CONFLICT = 409;

    private final String mName;
    private String mDescription;
    private byte[] mData = new byte[0];
    private long mVersion;

    /**
     * Creates a save that is based on no server version.
     *
     * @param name save name.
     */
    public MCGCSave(String name) {
        mName = name;
    }

    private static MCGCSave fromJsonObject(JSONObject json) {
        MCGCSave save = new MCGCSave(json.optString("name"));
        save.fill(json);
        return save;
    }

    private void fill(JSONObject json) {
        mDescription = json.optString("description");
        mData = Base64.decode(json.optString("data"), Base64.NO_WRAP);
        mVersion = json.optLong("version");
    }

    /**
     * Sends the description and data to the server as a new version of the save.
     *
     * @param callback callback to be invoked on the main thread.
     */
    public void commit(final CommitCallback callback) {
        MCGCRequest request = new MCGCRequest("save_commit")
                .addParameter("name", mName)
                .addParameter("description", mDescription)
                .addParameter("data", Base64.encodeToString(mData, Base64.NO_WRAP))
                .addParameter("version", mVersion);
        perform(request, (response, error) -> {
            if (error == null) {
                mVersion = response.dataAsObject().optLong("version");
            } else if (error.code() == CONFLICT && response.dataAsObject() != null) {
                error = new MCGCSaveConflictException(error, fromJsonObject(response.dataAsObject()));
            }
            callback.onCommitted(error == null ? this : null, error);
        });
    }

    /**
     * Replaces the description, data and version with the server's copy.
     *
     * @param callback callback to be invoked on the main thread.
     */
    public void update(final UpdateCallback callback) {
        perform(new MCGCRequest("save_get").addParameter("name", mName), (response, error) -> {
            if (error == null) {
                fill(response.dataAsObject());
            }
            callback.onUpdated(error == null ? this : null, error);
        });
    }

    private static void perform(MCGCRequest request, final MCGCRequest.ResponseCallback callback) {
        MCGCSession session = MCGCSession.currentSession();
        if (session.isValid()) {
            session.performRequestOnMainThread(request, callback);
        } else {
            final MCGCException ex = new MCGCException(MCGCException.NOT_SIGNED_IN, "Saves need a valid session");
            new Handler(MCGC.appContext().getMainLooper()).post(() -> callback.onResponse(null, ex));
        }
    }

    /**
     * Returns the save's name.
     *
     * @return save name.
     */
    public String name() {
        return mName;
    }

    /**
     * Returns the save's description.
     *
     * @return description, or null when none is set.
     */
    public String description() {
        return mDescription;
    }

    /**
     * Sets the save's description.
     *
     * @param description description.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Returns the saved data.
     *
     * @return data bytes.
     */
    public byte[] data() {
        return mData;
    }

    /**
     * Sets the data to be saved.
     *
     * @param data data bytes.
     */
    public void setData(byte[] data) {
        mData = data;
    }
}
