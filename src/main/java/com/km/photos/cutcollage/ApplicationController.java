package com.km.photos.cutcollage;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import c.a.a.b.c.a;
import c.c.a.a.a.c.b_2;

import com.google.android.gms.ads.MobileAds;

/**
 * Application subclass that keeps a static reference to itself and sets up the image loader and
 * ads once per process.
 */
public class ApplicationController extends MultiDexApplication {

    private static ApplicationController instance;

    private static void checkInstance() {
        if (instance == null)
            throw new IllegalStateException("Application not yet created !");
    }

    /**
     * Throws IllegalStateException if called before onCreate has run, so callers get a clear error
     * instead of a null.
     */
    public static ApplicationController getInstance() {
        checkInstance();
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs only on API 19 and below. Any exception is swallowed so startup still continues.
        if (Build.VERSION.SDK_INT <= 19) {
            try {
                a.a(this);
            } catch (Exception ignored) {
            }
        }
        // The instance is stored only after super.onCreate and the old-API step, so getInstance
        // fails until this line has run.
        instance = this;

        c.c.a.c.e_2.f(getApplicationContext(), "UniversalImageLoader/Cache");

        c.c.a.b.c_2 defaultOptions = new c.c.a.b.c_2.b_2()
                .z(R.drawable.ic_launcher)
                .u()
                .v()
                .y(c.c.a.b.j.d_2.EXACTLY)
                .t();
        // image loader setup, memory cache limited to 10 MB
        c.c.a.b.d_2.e().f(
                new c.c.a.b.e_2.b_2(this.getApplicationContext())
                        .A(5)
                        .B(4)
                        .v()
                        .z(new c.c.a.a.b.d.d_2())
                        .z(new c.c.a.a.b.d.b_2(10 * 1024 * 1024))
                        .w(new b_2())
                        .u(defaultOptions)
                        .t());

        // initialize ads; the completion callback does nothing
        MobileAds.a(this, new com.google.android.gms.ads.x.c_2() {
            @Override
            public void a(com.google.android.gms.ads.x.b_2 status) {
            }
        });
    }
}
