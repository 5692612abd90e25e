package com.my.mcsocial;

import java.util.Map;

/**
 * Facebook, against its service.
 */
public class MCSFacebook extends MCSNetwork {
    /**
     * Answers publishOpenGraphTimeline.
     */
    public interface OpenGraphCallback {
        void onSuccess(MCSOpenGraphRequest request);

        void onError(MCSocialException exception);
    }

    private static final MCSFacebook mInstance = new MCSFacebook();

    private MCSFacebook() {
        super(FACEBOOK);
    }

    /**
     * Returns the one instance.
     */
    public static MCSFacebook instance() {
        return mInstance;
    }

    /**
     * Deletes a request (an invite, game request or gift) that the logged in user sent or received.
     */
    public void deleteRequestByRequestId(String requestId, DeleteRequestCallback callback) {
        call(DELETE, "requests/" + android.net.Uri.encode(requestId), params(), json -> callback.onSuccess(json.toString()), callback::onError);
    }

    /**
     * Publishes an open graph action with the request's parameters on the logged in user's
     * timeline, and answers the request with the id it was given.
     */
    public void publishOpenGraphTimeline(MCSOpenGraphRequest request, OpenGraphCallback callback) {
        Map<String, String> params = params();
        for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
            params.put(param.getKey(), String.valueOf(param.getValue()));
        }
        call(POST, "opengraph", params, json -> {
            request.setRequestId(json.getString("id"));
            callback.onSuccess(request);
        }, callback::onError);
    }

    /**
     * The network's entry in MCSConfig: its section "facebook" of mcsocial.json.
     */
    public static class ExternalSDK extends MCSConfig.ExternalSDK {
        public ExternalSDK() {
            super("facebook", mInstance);
        }
    }
}
