/*
 * Ad type codes, compared with the "type" value AdsAgent passes on.
 */
package com.talveto.component.ads;

public class AdsShowType {
    public static final int INTERSTITIAL = 1;
    public static final int REWARD_VIDEO = 2;
}
