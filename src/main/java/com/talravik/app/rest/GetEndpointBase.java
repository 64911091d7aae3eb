/*
 * Fixes the HTTP method to GET; subclasses add the URL and the request parameters.
 */
package com.talravik.app.rest;

import java.util.List;
import java.util.Map;

public abstract class GetEndpointBase extends EndpointBase {

    @Override
    public String getMethodType() {
        return RestApiCaller.HTTP_GET;
    }

    public abstract Map<String, List<String>> getRequestParameters();
}
