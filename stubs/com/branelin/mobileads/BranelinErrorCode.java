// Stand-in for the Branelin ad SDK's missing com.branelin.mobileads.BranelinErrorCode: why a load
// failed.
package com.branelin.mobileads;

public enum BranelinErrorCode {
    ADAPTER_NOT_FOUND,
    INTERNAL_ERROR,
    SERVER_ERROR,
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_TIMEOUT,
    MRAID_LOAD_ERROR,
    CANCELLED,
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE,
    NO_FILL
}
