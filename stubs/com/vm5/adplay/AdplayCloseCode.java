// Stand-in for the ad SDK's missing com.vm5.adplay.AdplayCloseCode: how a shown playable ad was
// closed.
package com.vm5.adplay;

public enum AdplayCloseCode {
    CLOSE_TOSTORE,
    CLOSE_SYSTEM_LEAVE,
    CLOSE_SYSTEM_BACKKEY,
    CLOSE_BUTTON,
    CLOSE_TRIAL_END
}
