// Stand-in for the offer-wall SDK's missing com.renvelix.request.RequestCallback: the answer to an
// HttpRequestTask.
package com.renvelix.request;

import com.renvelix.util.HttpConfig;

public interface RequestCallback {
    void RequestDone(String data, String cookies, int responseCode, HttpConfig.RequestStatus status);
}
