// Stand-in for the offer-wall SDK's missing com.renvelix.request.SimpleRequestCallback: a call-back
// that a request is done.
package com.renvelix.request;

public interface SimpleRequestCallback {
    void RequestDone();
}
