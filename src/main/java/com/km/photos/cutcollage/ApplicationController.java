/*
 * Application subclass that keeps itself as a static singleton and, at startup, sets up the
 * Universal Image Loader with its memory and disk cache options and starts the Google Mobile Ads
 * SDK. Code elsewhere reaches it through getInstance, which only works after onCreate has run.
 */
package com.km.photos.cutcollage;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends MultiDexApplication {

    /**
     * Set once in onCreate and never cleared; read only through getInstance.
     */
    private static ApplicationController instance;

    /**
     * Throws IllegalStateException while instance is still null, for example from code running
     * before the application's onCreate.
     */
    private static void checkInstance() {
        if (instance == null)
            throw new IllegalStateException("Application not yet created !");
    }

    public static ApplicationController getInstance() {
        checkInstance();
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored only after super.onCreate, so getInstance
        // fails until this line has run.
        instance = this;

        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");

        // Defaults for every display call: the launcher icon stands in while loading, results go
        // to both memory and disk caches, and images are scaled to the target size exactly. The
        // loader below runs five threads at priority 4, keeps each image at one size in memory and
        // names disk cache files by MD5.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // image loader setup, memory cache limited to 10 MB
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                        .threadPoolSize(5)
                        .threadPriority(4)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .defaultDisplayImageOptions(defaultOptions)
                        .build());

        // initialize ads; the completion callback does nothing
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
    }
}
