/*
 * Stand-in for an ad SDK's banner handle that no package registry serves. Written only from this
 * app's use (VoiceListenFragment keeps it in a field and calls none of its methods).
 */
package com.mediav.ads.sdk.interfaces;

public interface IMvBannerAd {
}
