/*
 * Stand-in for the ad service's request (the old ad SDK is not served here, and an ad service is
 * not rebuilt). It carries nothing: the stand-in AdView loads no ad.
 */
package com.google.ads;

/**
 * Holds no settings, unlike the SDK's request, which carries targeting and test options.
 */
public class AdRequest {
}
