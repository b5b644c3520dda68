/*
 * Launch screen that counts app starts and decides when to open HomeActivity. On the first start
 * it sends a request to the ad server and starts AdManager unless purchased; on later starts it
 * sets a 5 second timer and an ad delay, then starts AdManager. The timer, the server result and
 * the ad-load callback each try to navigate, and the navigated flag lets only the first one
 * through.
 */
package com.km.photos.cutcollage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.remote.FetchDataTask;
import app.remote.ServerData;

import com.dexati.adclient.AdManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.km.inapppurchase.PurchaseUtils;
import com.km.photos.rewamp.HomeActivity;

public class SplashScreen extends AppCompatActivity implements AdManager.AdLoadListener {
    private final int splashDelay = 5000;
    int launchNumber;
    private boolean navigated = false;

    /**
     * Returns the count stored before this start and saves it plus one with a synchronous commit;
     * for example a stored 3 returns 3 and leaves 4, and a fresh install returns 0.
     */
    private int getLaunchCount() {
        final SharedPreferences sharedPreferences =
                getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        int launchCount = sharedPreferences.getInt("launchNumber", 0);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("launchNumber", launchCount + 1);
        editor.commit();
        return launchCount;
    }

    private void requestFirstTimeAd() {
        // Without a network no request is sent.
        if (com.km.aicut.utils.NetworkUtils.isNetworkAvailable(this)) {
            final String url = "https://server.example/adserver/api/2/copypastefirsttimeuser";
            FetchDataTask data = new FetchDataTask(
                    this, new FetchDataTask.ResultListener() {
                @Override
                public void onResult(ServerData result) {
                    if (!navigated) {
                        openHomeActivity();
                    }
                }
            });
            data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        }
    }

    @Override
    public void onAdLoadFinished() {
        if (!navigated) {
            openHomeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        launchNumber = getLaunchCount();
        if (launchNumber == 0) {
            requestFirstTimeAd();
            if (!PurchaseUtils.isPurchased(this)) {
                AdManager.initialize(getApplication(), false, this);
            } else {
                AdManager.setAdFree(true);
            }


        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!navigated) {
                        openHomeActivity();
                    }
                }
            }, splashDelay);

            // Example: the seventh start has launchNumber 6 and gets 30 seconds between ads;
            // starts two through six get 45.
            if (launchNumber > 5) {
                AdManager.adDelay = 30 * 1000;
            } else {
                AdManager.adDelay = 45 * 1000;
            }
            AdManager.initialize(getApplication(), PurchaseUtils.isPurchased(this), this);
        }

        //start analytics
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        final Bundle params = new Bundle();
        // The event name carries the count from before this start, for example Launch_0 on the
        // first start.
        firebaseAnalytics.logEvent("Launch_" + launchNumber, params);
    }

    public void openHomeActivity() {
        navigated = true;
        Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
        intent.putExtra("launchNumber", launchNumber);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }
}
