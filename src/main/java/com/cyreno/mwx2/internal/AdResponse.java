package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.MWXErrorCode;

/**
 * The answer to an ad request: the ad and its headers, or the error code that says why there is
 * none.
 */
public interface AdResponse {

    String getUrl();

    MWXErrorCode getErrorCode();

    Exception getException();

    boolean isRewardedVideo();

    String getResponse();

    String getClickTrackingUrl();

    String getImpressionTrackingUrl();

    String getMWX2TrackerUrl();

    String getMWX2FailUrl();

    String getMWX2AdTimeout();

    String getAdType();

    boolean isFANAd();

    boolean isUnityAd();

    boolean isVungleAd();

    String getCustomData();

    String getCreativeId();

    String getRewardedCurrencyData();

    String getMWXNativeBrowserClick();

    String getMWX2EnableOMViewability();

    boolean isOMEnabled();

    String getOMVendorValues();

    boolean isPrecacheRequired();

    boolean isVASTVideoPlayer();
}
