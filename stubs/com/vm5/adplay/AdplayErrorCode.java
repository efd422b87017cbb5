// Stand-in for the ad SDK's missing com.vm5.adplay.AdplayErrorCode: the errors the controller
// reports.
package com.vm5.adplay;

public enum AdplayErrorCode {
    ERR_BAD_REQUEST,
    ERR_OS_NOT_SUPPORT,
    ERR_NO_INIT,
    ERR_UNDER_PREPARING,
    ERR_UNDER_SHOWING,
    ERR_NETWORK_ERROR,
    ERR_DOWNLOAD_ERROR,
    ERR_NO_VM,
    ERR_SERVER_ERROR,
    ERR_EXPIRED,
    ERR_NOT_READY
}
