package com.google.ads;

/**
 * Stand-in for the old ad SDK's Ad: what an AdListener is told about (an AdView or an
 * InterstitialAd).
 */
public interface Ad {
}
