package com.km.photos.cutcollage.crosspromo;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.km.photos.cutcollage.Prefs;
import com.km.photos.cutcollage.model.AdItem;
import com.km.photos.cutcollage.model.CrossPromoList;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the cross-promotion list from the server, keeping its answer in Prefs' cross-promo cache,
 * or from that cache. Entries whose video was downloaded before point at the file.
 */
public class CrossPromoLoader {
    static final OkHttpClient CLIENT = new OkHttpClient();

    /** The list from the server and kept in the cache; null when offline or on any other answer. */
    public static CrossPromoList loadFromServer(Context context, String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            String json = response.body().string();
            CrossPromoList list = parse(context, json);
            if (list != null) {
                Prefs.setCrossPromoCache(context, json);
                CrossPromoGate.prefs(context).edit().putLong("fetched", System.currentTimeMillis()).apply();
            }
            return list;
        } catch (IOException e) {
            return null;
        }
    }

    /** The cached list, or null when none is kept. The url is that of the cached answer. */
    public static CrossPromoList loadFromCache(Context context, String url) {
        String json = Prefs.getCrossPromoCache(context);
        return TextUtils.isEmpty(json) ? null : parse(context, json);
    }

    private static CrossPromoList parse(Context context, String json) {
        try {
            CrossPromoList list = new Gson().fromJson(json, CrossPromoList.class);
            if (list == null || list.ads == null) return null;
            for (AdItem item : list.ads) {
                File video = AdVideoLoader.videoFile(context, item);
                if (video.length() > 0) item.path = video.getPath();
            }
            return list;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
