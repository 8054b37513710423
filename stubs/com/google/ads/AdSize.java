/*
 * Stand-in for the ad service's banner size (the old ad SDK is not served here, and an ad service
 * is not rebuilt). Only the size the game asks for exists.
 */
package com.google.ads;

/**
 * Holds no width or height, unlike the SDK's AdSize, which reports both.
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
