// Stand-in for the offer-wall SDK's missing com.renvelix.util.HttpConfig: the request methods and
// answer states of HttpRequestTask.
package com.renvelix.util;

public class HttpConfig {

    public enum RequestMethod {
        JSON_POST
    }

    public enum RequestStatus {
        OK,
        OFF_LINE,
        SERVER_ERROR
    }
}
