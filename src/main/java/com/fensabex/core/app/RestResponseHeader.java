package com.fensabex.core.app;

import javax.ws.rs.core.Response.ResponseBuilder;

/**
 * Header fields that every REST answer carries, so that pages served from other origins may call
 * the API.
 */
public class RestResponseHeader {

    public static ResponseBuilder addHeaderFields(ResponseBuilder _builder) {
        // "*" admits any origin; only these methods and the Content-Type request header are
        // allowed in cross-origin calls.
        return _builder
                .header("Access-Control-Allow-Origin", "*")
                .header("Access-Control-Allow-Methods", "GET, POST, OPTIONS")
                .header("Access-Control-Allow-Headers", "Content-Type");
    }
}
