// Stand-in for the old Google AdMob SDK's AdRequest (com.google.ads), of which only the gender
// that mediation requests carry is used here.
package com.google.ads;

public class AdRequest {
    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }
}
