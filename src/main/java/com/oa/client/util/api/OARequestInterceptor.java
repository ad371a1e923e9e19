/*
 * Reads an API key from the app's string resources, wraps each outgoing OkHttp request with it in
 * OAAuthRequest, and sends the resulting request on down the chain.
 */
package com.oa.client.util.api;

import com.oa.client.OctopusApplication;
import com.oa.client.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OARequestInterceptor implements Interceptor {
    @Override
    public Response intercept(final Chain chain) throws IOException {

        final Request originalRequest = chain.request();

        final String apiKey = OctopusApplication.getResourceString(R.string.oa_api_key);

        final OAAuthRequest authRequest = new OAAuthRequest(apiKey, originalRequest);

        final Request authenticatedRequest = authRequest.getRequest();

        // Only the rebuilt request is forwarded; the original never proceeds.
        return chain.proceed(authenticatedRequest);
    }
}
