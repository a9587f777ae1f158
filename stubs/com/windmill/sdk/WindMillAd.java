/*
 * Stand-in for the WindMill ads SDK (an ad service, not part of this build). Starting it logs the
 * app id; the user settings are taken and not used.
 */
package com.windmill.sdk;

import android.content.Context;
import android.util.Log;

public class WindMillAd {
    private static final WindMillAd sharedAds = new WindMillAd();

    public static WindMillAd sharedAds() {
        return sharedAds;
    }

    public void setUserAge(int age) {
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
    }

    public boolean startWithAppId(Context context, String appId, WMAdConfig config) {
        Log.i("WindMillAd", "started " + appId);
        return true;
    }
}
