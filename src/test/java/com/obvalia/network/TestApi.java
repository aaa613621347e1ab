package com.obvalia.network;

import stubs.api.ApiStandIn;

/**
 * One API stand-in for all the network tests: the engine's client keeps the certificate it first
 * trusted, so every test talks to the same stand-in.
 */
public final class TestApi {
    private static ApiStandIn api;

    private TestApi() {
    }

    public static synchronized ApiStandIn get() throws Exception {
        if (api == null) {
            api = new ApiStandIn();
        }
        return api;
    }
}
