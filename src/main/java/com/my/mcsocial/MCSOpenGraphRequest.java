package com.my.mcsocial;

import java.util.Map;

/**
 * An open graph action: its parameters, and once published the id the network gave it.
 */
public class MCSOpenGraphRequest {
    private final Map<String, Object> mParams;
    private String mRequestId;

    /**
     * Creates a request with its parameters.
     */
    public MCSOpenGraphRequest(Map<String, Object> params) {
        mParams = params;
    }

    /**
     * Returns the parameters.
     */
    public Map<String, Object> getParams() {
        return mParams;
    }

    /**
     * Returns the id the network gave the action, or null until it is published.
     */
    public String getRequestId() {
        return mRequestId;
    }

    void setRequestId(String requestId) {
        mRequestId = requestId;
    }
}
