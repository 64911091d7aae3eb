/*
 * Fixes the HTTP method to POST; subclasses supply the URL and the JSON body.
 */
package com.talravik.app.rest;

import com.google.gson.JsonObject;

public abstract class PostEndpointBase extends EndpointBase {

    public abstract JsonObject getRequestBody();

    @Override
    public String getMethodType() {
        return RestApiCaller.HTTP_POST;
    }
}
