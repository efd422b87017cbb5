// Stand-in for the WS ad SDK's missing com.gartetec.utils.http.QueryParams: the name/value pairs of
// a request.
package com.gartetec.utils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class QueryParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void add(String name, String value) {
        params.put(name, value);
    }
}
