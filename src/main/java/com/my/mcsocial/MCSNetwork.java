/*
 * Gives each network its service calls. A public operation builds its parameters with params and
 * hands them to call. call checks for a logged in user, adds the access token and passes on to
 * request. request sends the request through HttpUtils on a new thread and delivers either the
 * Answer or the Failure on the main thread. mAuthInfo is the state all of them share: login sets
 * it and logout clears it. configure supplies the app id and service address that every request
 * uses, so it has to run before the first call; subclasses may override readUser for their own
 * user form.
 */
package com.my.mcsocial;

import android.app.AlertDialog;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every network shares: its calls go to the network's service (its address and app id come
 * from its section of mcsocial.json) through HttpUtils, each on a thread of its own, and answer on
 * the main thread. Every call but login needs a logged in user and otherwise reports
 * MCSNotLoggedInException.
 */
abstract class MCSNetwork extends MCSocial {
    /**
     * send compares against these names: POST goes to HttpUtils.post, GET to HttpUtils.get, and
     * any other method to HttpUtils.delete.
     */
    static final String GET = "GET";
    static final String POST = "POST";
    static final String DELETE = "DELETE";

    /**
     * Takes the service's answer, on the main thread.
     */
    interface Answer {
        void take(JSONObject json) throws JSONException;
    }

    /**
     * Reads one object of the service's answer.
     */
    interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    /**
     * Takes a call's error, on the main thread.
     */
    interface Failure {
        void report(MCSocialException exception);
    }

    private final int mSocialId;
    private String mAppId;
    private String mServiceUrl;
    /**
     * Volatile because login's answer writes it on the main thread while call may read it from any
     * thread.
     */
    private volatile MCSAuthInfo mAuthInfo;

    MCSNetwork(int socialId) {
        mSocialId = socialId;
    }

    void configure(String appId, String serviceUrl) {
        mAppId = appId;
        mServiceUrl = serviceUrl;
    }

    @Override
    public int socialId() {
        return mSocialId;
    }

    @Override
    public MCSAuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    @Override
    public boolean isLoggedIn() {
        return mAuthInfo != null;
    }

    @Override
    public void login(LoginCallback callback) {
        // Uses request rather than call because there is no token yet. The auth info is stored
        // before onSuccess, so the callback can already make calls.
        request(POST, "login", params("app_id", mAppId), json -> {
            mAuthInfo = new MCSAuthInfo(json.getString("user_id"), json.getString("access_token"));
            callback.onSuccess(this);
        }, e -> callback.onError(this, e));
    }

    @Override
    public void logout() {
        mAuthInfo = null;
    }

    @Override
    public void getCurrentUser(UserCallback callback) {
        call(GET, "me", params(), json -> callback.onSuccess(this, readUser(json)), e -> callback.onError(this, e));
    }

    @Override
    public void getUser(String userId, UserCallback callback) {
        // Only the first entry of "users" is read. An empty list makes getJSONObject throw, and
        // request turns that into a NETWORK_ERROR failure.
        call(GET, "users", params("ids", userId),
                json -> callback.onSuccess(this, readUser(json.getJSONArray("users").getJSONObject(0))),
                e -> callback.onError(this, e));
    }

    @Override
    public void getUsers(List<String> userIds, UserListCallback callback) {
        // The ids are sent comma-joined, for example ["1","2"] becomes "1,2".
        call(GET, "users", params("ids", TextUtils.join(",", userIds)),
                json -> callback.onSuccess(this, list(json.getJSONArray("users"), this::readUser)),
                e -> callback.onError(this, e));
    }

    @Override
    public void getFriendsIds(UserIdsCallback callback) {
        getIds("friends", callback);
    }

    /**
     * Answers the ids of the users that the service lists under path for the logged in user.
     */
    void getIds(String path, UserIdsCallback callback) {
        call(GET, path, params(), json -> callback.onSuccess(this, strings(json.getJSONArray("ids"))),
                e -> callback.onError(this, e));
    }

    /**
     * Reads a user from the service's answer.
     */
    MCSUser readUser(JSONObject json) throws JSONException {
        // Subclasses override this when their service answers users in another form, as the VK
        // network does.
        return MCSUser.fromJson(mSocialId, json);
    }

    @Override
    public void postOnWall(MCSPost message, PostOnWallCallback callback) {
        post(message, null, callback);
    }

    @Override
    public void postOnUserWall(MCSPost message, String userId, PostOnWallCallback callback) {
        post(message, userId, callback);
    }

    /**
     * Shows the post in a dialog on the current activity and posts it on the logged in user's wall
     * once the user confirms; cancelling reports MCSocialException.CANCELLED.
     */
    @Override
    public void postOnWallDialog(MCSPost message, PostOnWallCallback callback) {
        Activity activity = MCSLifecycle.currentActivity();
        // Not being logged in is checked before the missing activity, so with neither it reports
        // MCSNotLoggedInException.
        if (!isLoggedIn() || activity == null) {
            MCSocialException error = isLoggedIn()
                    ? new MCSocialException(MCSocialException.NO_ACTIVITY, "No activity to show the post on")
                    : new MCSNotLoggedInException();
            // Posted rather than called directly, so the error arrives later on the main thread,
            // as errors from call do.
            onMainThread(() -> callback.onError(this, error));
            return;
        }
        // OK runs post, which goes through call and checks login again. The cancel button calls
        // dialog.cancel, which fires the cancel listener, so it reports CANCELLED just as
        // dismissing the dialog by cancel does.
        new AlertDialog.Builder(activity)
                .setTitle(message.getTitle())
                .setMessage(message.getMessage())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> post(message, null, callback))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> callback.onError(this,
                        new MCSocialException(MCSocialException.CANCELLED, "The post was cancelled")))
                .show();
    }

    private void post(MCSPost message, String ownerId, PostOnWallCallback callback) {
        // A null ownerId drops owner_id from the parameters, so the post goes to the logged in
        // user's own wall; a null title, link or picture is dropped the same way.
        call(POST, "wall", params("owner_id", ownerId, "title", message.getTitle(), "message", message.getMessage(),
                "link", message.getLink(), "picture", message.getPictureUrl()), json -> {
            // The id is stored on the caller's own MCSPost before it is handed back.
            message.setPostId(json.getString("id"));
            callback.onSuccess(this, message);
        }, e -> callback.onError(this, e));
    }

    @Override
    public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
        invite("request", invite, callback);
    }

    @Override
    public void sendInvite(MCSInvite invite, InviteCallback callback) {
        invite("invite", invite, callback);
    }

    private void invite(String type, MCSInvite invite, InviteCallback callback) {
        // Game requests and invites share the "requests" endpoint and differ only in type.
        call(POST, "requests", params("type", type, "title", invite.getTitle(), "message", invite.getMessage(),
                "to", TextUtils.join(",", invite.getRecipients())), json -> {
            invite.setSent(json.getString("id"), strings(json.getJSONArray("to")));
            callback.onSuccess(this, invite);
        }, e -> callback.onError(this, e));
    }

    @Override
    public void sendGift(MCSGift gift, GiftCallback callback) {
        // Gifts use the same endpoint with type "gift" and the object_id. This callback takes no
        // network argument, hence the method references.
        call(POST, "requests", params("type", "gift", "title", gift.getTitle(), "message", gift.getMessage(),
                "object_id", gift.getObjectId(), "to", TextUtils.join(",", gift.getRecipients())), json -> {
            gift.setRequestId(json.getString("id"));
            callback.onSuccess(gift);
        }, callback::onError);
    }

    /**
     * Answers the gifts the logged in user received, as the service's JSON list.
     */
    @Override
    public void checkGifts(GiftCheckCallback callback) {
        // Hands back the raw JSON text of the list, without reading it.
        call(GET, "requests", params("type", "gift"), json -> callback.onSuccess(json.getJSONArray("requests").toString()),
                callback::onError);
    }

    @Override
    public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
        // The group id is encoded so characters such as "/" cannot change the path. GET, POST and
        // DELETE on this one path check, join and leave.
        call(GET, "groups/" + Uri.encode(groupId), params(), json -> callback.onSuccess(json.getBoolean("member")),
                callback::onError);
    }

    @Override
    public void joinGroup(String groupId, MCSOperationCallback callback) {
        call(POST, "groups/" + Uri.encode(groupId), params(), json -> callback.onSuccess(), callback::onError);
    }

    @Override
    public void leaveGroup(String groupId, MCSOperationCallback callback) {
        call(DELETE, "groups/" + Uri.encode(groupId), params(), json -> callback.onSuccess(), callback::onError);
    }

    /**
     * Calls the service for the logged in user, or reports MCSNotLoggedInException.
     */
    void call(String method, String path, Map<String, String> params, Answer answer, Failure failure) {
        // Read once into a local so a logout between the check and the use cannot yield null.
        MCSAuthInfo authInfo = mAuthInfo;
        if (authInfo == null) {
            onMainThread(() -> failure.report(new MCSNotLoggedInException()));
            return;
        }
        // Writes into the caller's map; params returns a new map each time.
        params.put("access_token", authInfo.getAccessToken());
        request(method, path, params, answer, failure);
    }

    /**
     * Sends the request on a thread of its own. An answer with an "error" {code, description}, or
     * none at all, goes to failure; any other to answer.
     */
    private void request(String method, String path, Map<String, String> params, Answer answer, Failure failure) {
        new Thread(() -> {
            JSONObject json = null;
            MCSocialException error = null;
            try {
                json = new JSONObject(send(method, mServiceUrl + path, params));
                // Any answer that carries an "error" object is a failure, whatever else it holds.
                JSONObject serviceError = json.optJSONObject("error");
                if (serviceError != null) {
                    error = new MCSocialException(serviceError.optInt("code"), serviceError.optString("description"));
                }
            } catch (IOException | JSONException e) {
                // A body that is not JSON lands here as well, as NETWORK_ERROR.
                error = new MCSocialException(MCSocialException.NETWORK_ERROR, "The service did not answer: " + e);
            }
            // Final copies, which the lambda needs because json and error are reassigned.
            JSONObject answered = json;
            MCSocialException failed = error;
            onMainThread(() -> {
                if (failed != null) {
                    failure.report(failed);
                    return;
                }
                // A JSONException thrown while the answer is read becomes a NETWORK_ERROR failure;
                // other exceptions from the callback are not caught.
                try {
                    answer.take(answered);
                } catch (JSONException e) {
                    failure.report(new MCSocialException(MCSocialException.NETWORK_ERROR, "Unreadable answer: " + e));
                }
            });
        }, "MCSocial " + path).start();
    }

    private static String send(String method, String url, Map<String, String> params) throws IOException {
        // POST sends the parameters through HttpUtils.post; every other method puts them in the
        // query string.
        if (method.equals(POST)) {
            return HttpUtils.post(url, params);
        }
        // appendQueryParameter encodes each name and value.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        String query = builder.build().toString();
        return method.equals(GET) ? HttpUtils.get(query) : HttpUtils.delete(query);
    }

    static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Parameters from name and value pairs; pairs without a value are left out.
     */
    static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Reads pairs; a trailing name without a value is ignored. For example, params("owner_id",
        // null, "title", "Hi") gives {title=Hi}, and LinkedHashMap keeps the order given.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                params.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * Reads each object of the array.
     */
    static <T> List<T> list(JSONArray array, Reader<T> reader) throws JSONException {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            // Each element must be an object, or getJSONObject throws and the whole list fails.
            list.add(reader.read(array.getJSONObject(i)));
        }
        return list;
    }

    static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
