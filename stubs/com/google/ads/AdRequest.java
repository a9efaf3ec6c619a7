// Stand-in for the old AdMob SDK's ad request (com.google.ads.AdRequest): only its Gender enum.
package com.google.ads;

public final class AdRequest {

    public enum Gender { UNKNOWN, MALE, FEMALE }
}
