/*
 * Drives the ad manager under Robolectric and checks three things: whether ads report ready, the
 * SDK callbacks logged under the morgan tag, and the callbackResult lines that reach the game
 * under the AdsManage tag. Each test first calls onDestroy, then starts the game activity and
 * inits the SDK again, so no static ad object or readiness carries over from an earlier test.
 * Tests that expect a result for the game call Device.runGLThread to drain the main looper before
 * reading it.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsManageTest {
    private static final String REWARDED = "RewardedVideo";

    @Before
    public void startGame() {
        // onDestroy must come before initAdSDK; otherwise readiness and the static ad fields left
        // by the previous test would still be in place.
        AdsManage.onDestroy();
        Device.startGame();
        AdsManage.initAdSDK("user-1");
    }

    @Test
    public void initLoadsAndReportsReadiness() {
        assertFalse(AdsManage.isReady("InterstitialAD"));
        assertFalse(AdsManage.isReady(REWARDED));
        AdsManage.loadAd("InterstitialAD", "unit-i", 1);
        AdsManage.loadAd(REWARDED, "unit-r", 2);
        assertTrue(AdsManage.isReady("InterstitialAD"));
        assertTrue(AdsManage.isReady(REWARDED));
        assertTrue(Device.log("WindMillAd").contains("started YOUR_WINDMILL_APP_ID"));
    }

    @Test
    public void rewardedVideoWatchedToTheEndRewardsTheGame() {
        AdsManage.loadAd(REWARDED, "unit-r", 2);
        AdsManage.showAd(REWARDED, 77);
        Device.runGLThread();
        // Exactly one result is allowed per show: index 77, reward flag 1, then the closed marker,
        // with no second reply for the same show.
        assertEquals(1, Device.log("AdsManage").stream().filter(m -> m.startsWith("callbackResult")).count());
        assertTrue(Device.log("AdsManage").contains("callbackResult 77 1 onRewardedVideoAdClosed;0"));
        // A played ad counts as used, so it has to be loaded again before the next show.
        assertFalse(AdsManage.isReady(REWARDED));
    }

    @Test
    public void interstitialPlaysThroughItsCallbacks() {
        AdsManage.loadAd("InterstitialAD", "unit-i", 1);
        AdsManage.showAd("InterstitialAD", 5);
        assertTrue(Device.log("morgan").containsAll(java.util.List.of(
                "------onInterstitialAdPlayStart------YOUR_INTERSTITIAL_PLACEMENT_ID",
                "------onInterstitialAdPlayEnd------YOUR_INTERSTITIAL_PLACEMENT_ID",
                "------onInterstitialAdClosed------YOUR_INTERSTITIAL_PLACEMENT_ID")));
        assertFalse(AdsManage.isReady("InterstitialAD"));
    }

    @Test
    public void destroyThenInitBuildsNewAds() {
        AdsManage.loadAd(REWARDED, "unit-r", 2);
        WMRewardAd before = AdsManage.windRewardedVideoAd;
        AdsManage.onDestroy();
        AdsManage.initAdSDK("user-1");
        // The test keeps the old reward ad object to prove that destroy and init build a new one
        // rather than reusing it.
        assertNotSame(before, AdsManage.windRewardedVideoAd);
        assertFalse(AdsManage.isReady(REWARDED));
        AdsManage.loadAd(REWARDED, "unit-r", 3);
        assertTrue(AdsManage.isReady(REWARDED));
    }

    @Test
    public void readyRewardedAdIsNotLoadedAgain() {
        AdsManage.loadAd(REWARDED, "unit-r", 2);
        AdsManage.loadAd(REWARDED, "unit-r", 3);
        // A second loadAd while the ad is still ready must not reach the SDK, so only one
        // load-success callback is logged.
        assertEquals(1, Device.log("morgan").stream().filter(m -> m.startsWith("------onVideoAdLoadSuccess")).count());
    }

    @Test
    public void showingUnloadedRewardedVideoIsAPlayErrorWithoutReward() {
        AdsManage.showAd(REWARDED, 78);
        Device.runGLThread();
        assertTrue(Device.log("morgan").stream().anyMatch(m -> m.startsWith("------onVideoAdPlayError------")));
        // With nothing loaded, the show fails through the SDK's play-error callback, and the only
        // reply the game gets is code 0, meaning no reward.
        assertEquals(java.util.List.of("callbackResult 78 0 onRewardedVideoAdClosed;0"), Device.log("AdsManage"));
    }

    @Test
    public void sdkAnswersWithoutAdInfoOrErrorStillReachTheGame() {
        // The listener that the manager registered on the reward ad is read by reflection, so its
        // callbacks can be fired directly with null ad info.
        WMRewardAdListener sdk = ReflectionHelpers.getField(AdsManage.windRewardedVideoAd, "listener");
        AdsManage.showAd("InterstitialAD", 79);
        // Three callbacks with null info produce two replies, both under index 79 from the last
        // show call, even though that show was for an interstitial.
        sdk.onVideoAdLoadError(null, "unit-r");
        sdk.onVideoAdPlayError(null, "unit-r");
        sdk.onVideoAdClosed(null);
        Device.runGLThread();
        assertEquals(java.util.List.of("callbackResult 79 0 onRewardedVideoAdClosed;0",
                "callbackResult 79 0 onRewardedVideoAdClosed;0"), Device.log("AdsManage"));
    }
}
