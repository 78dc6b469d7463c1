/*
 * Stand-in for an ad SDK that no package registry serves. Written only from this app's call
 * (VoiceListenFragment): showBanner shows no ad, adds nothing to the container and returns a
 * banner handle.
 */
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import com.mediav.ads.sdk.interfaces.IMvBannerAd;

public class Mvad {

	public static IMvBannerAd showBanner(ViewGroup container, Activity activity, String adSpaceId, boolean isTest) {
		return new IMvBannerAd() {
		};
	}
}
