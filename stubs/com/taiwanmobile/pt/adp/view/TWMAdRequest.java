// Stand-in for the Taiwan Mobile ad SDK's TWMAdRequest, with its genders and the error codes a
// failed load reports. No network reads the targeting here, so it is not kept.
package com.taiwanmobile.pt.adp.view;

import java.util.Date;

public class TWMAdRequest {
    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    public enum ErrorCode {
        NO_FILL
    }

    public void setBirthday(Date birthday) {
    }

    public void setAge(int age) {
    }

    public void setGender(Gender gender) {
    }
}
