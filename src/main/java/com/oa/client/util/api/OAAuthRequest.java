/*
 * Builds and holds a copy of a request that carries the app's API key.
 */
package com.oa.client.util.api;

import okhttp3.Request;

/**
 * A request with the app's API key added in one header, which the config server requires.
 */
public class OAAuthRequest {

    public static final String API_KEY_HEADER = "X-Api-Key";

    private final Request mRequest;

    public OAAuthRequest(String apiKey, Request request) {
        // header replaces any X-Api-Key already present instead of adding a second one, and the
        // given request is left as it was.
        mRequest = request.newBuilder().header(API_KEY_HEADER, apiKey).build();
    }

    public Request getRequest() {
        return mRequest;
    }
}
