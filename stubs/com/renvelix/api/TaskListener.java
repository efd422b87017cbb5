// Stand-in for the offer-wall SDK's missing com.renvelix.api.TaskListener: the answer to an API
// call.
package com.renvelix.api;

import com.renvelix.net.ApiClient;

public interface TaskListener {
    void RequestDone(String res, String cookies, int statusCode, ApiClient.RequestStatus status);
}
