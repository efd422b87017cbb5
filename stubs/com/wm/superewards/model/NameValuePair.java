// Stand-in for the offer-wall SDK's missing com.wm.superewards.model.NameValuePair: one request
// parameter.
package com.wm.superewards.model;

public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
