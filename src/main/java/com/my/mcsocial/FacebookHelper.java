/*
 * Wraps MCSFacebook calls for gifts and requests behind a login check. When no user is logged in,
 * each method reports MCSNotLoggedInException to its callback straight away. When logged in, each
 * method adapts the MCSocial callback to its own. checkGifts and deleteRequest wrap errors in a
 * new MCSocialException, while sendGift forwards both the gift and the error unchanged.
 */
package com.my.mcsocial;

import java.util.Arrays;

class FacebookHelper {
    static final String FB_API_VERSION = "v2.2";
    static final int TIMEOUT_ERROR_CODE = -1001;

    interface CheckGiftCallback {
        public void onSuccess(String gift);
        public void onError(MCSocialException ex);
    }

    static void checkGifts(final CheckGiftCallback callback) {
        if (MCSFacebook.instance().isLoggedIn()) {
            MCSFacebook.instance().checkGifts(new MCSocial.GiftCheckCallback() {
                @Override
                public void onError(MCSocialException ex) {
                    callback.onError(new MCSocialException(ex));
                }

                @Override
                public void onSuccess(String gift) {
                    callback.onSuccess(gift);
                }
            });
        }
        else {
            // Reported synchronously on the calling thread, before checkGifts returns.
            callback.onError(new MCSNotLoggedInException());
        }
    }

    interface DeleteRequestCallback {
        public void onSuccess(String requestId);
        public void onError(MCSocialException ex);
    }

    static void deleteRequest(final String requestId, final DeleteRequestCallback callback) {
        if (MCSFacebook.instance().isLoggedIn()) {
            MCSFacebook.instance().deleteRequestByRequestId(requestId, new MCSocial.DeleteRequestCallback() {
                @Override
                public void onError(MCSocialException ex) {
                    callback.onError(new MCSocialException(ex));
                }

                @Override
                public void onSuccess(String response) {
                    // The server response is discarded; the callback gets the request id it was
                    // asked to delete, so callers can match results to their requests.
                    callback.onSuccess(requestId);
                }
            });
        }
        else {
            callback.onError(new MCSNotLoggedInException());
        }
    }

    static void sendGift(final MCSOpenGraphRequest request,
        final MCSocial.GiftCallback callback) {
        if (MCSFacebook.instance().isLoggedIn()) {
            MCSGift gift = new MCSGift();
            // title, message and objectId are read from the params as strings. userIds is a
            // comma-separated list that is split without trimming, so "12, 34" becomes ["12", "
            // 34"], with the space kept.
            gift.setTitle((String)request.getParams().get("title"));
            gift.setMessage((String) request.getParams().get("message"));
            gift.setObjectId((String) request.getParams().get("objectId"));
            gift.toUsers(Arrays.asList(((String) request.getParams().get("userIds")).split(",")));
            MCSFacebook.instance().sendGift(gift, new MCSocial.GiftCallback() {
                @Override
                public void onSuccess(MCSGift gift) {
                    callback.onSuccess(gift);
                }

                @Override
                public void onError(MCSocialException ex) {
                    callback.onError(ex);
                }
            });
        }
        else {
            callback.onError(new MCSNotLoggedInException());
        }
    }


}
