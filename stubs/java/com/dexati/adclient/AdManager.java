/*
 * Stand-in for the ad client's AdManager (an ad service is not rebuilt here). No ad ever loads:
 * every readiness check is false and showAd is never reached. initialize still reports that its
 * load is finished, on the main thread, as the splash screen waits for it.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class AdManager {

    public interface AdLoadListener {
        void onAdLoadFinished();
    }

    /** Delay before an interstitial may show, in ms. */
    public static int adDelay;

    public static void initialize(Application application, boolean adFree, AdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onAdLoadFinished);
    }

    /** No ad shows either way. */
    public static void setAdFree(boolean free) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd(Activity activity) {
    }

    /* The app's older screens ask the same questions under these names: no ad is ever ready. */
    public static boolean isAdAvailable(Application application) { return false; }
    public static boolean isAdEnabled(Application application) { return false; }
    public static boolean isAdLoaded(Application application) { return false; }
    public static boolean isInterstitialLoaded(Application application) { return false; }
    public static boolean isLoaded(Application application) { return false; }
    public static boolean isReady(Application application) { return false; }
    public static boolean shouldLoadAd(Application application) { return false; }
    public static boolean shouldLoadInterstitial(Application application) { return false; }
    public static boolean shouldShowAd(Application application) { return false; }

    public static void loadAd() {
    }

    public static void loadInterstitial() {
    }

    public static void show() {
    }

    public static void showAd() {
    }

    public static void showInterstitial() {
    }

    public static void showInterstitial(Activity activity) {
    }
}
