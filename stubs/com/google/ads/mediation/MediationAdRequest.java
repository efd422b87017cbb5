// Stand-in for the old Google AdMob SDK's MediationAdRequest: the targeting a mediation request
// carries (birthday, age from it, gender); any of them may be unknown (null).
package com.google.ads.mediation;

import com.google.ads.AdRequest;

import java.util.Calendar;
import java.util.Date;

public class MediationAdRequest {
    private final Date birthday;
    private final AdRequest.Gender gender;

    public MediationAdRequest(Date birthday, AdRequest.Gender gender) {
        this.birthday = birthday;
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Integer getAgeInYears() {
        if (birthday == null) {
            return null;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        born.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (now.before(born)) {
            age--;
        }
        return age;
    }

    public AdRequest.Gender getGender() {
        return gender;
    }
}
