/*
 * Offers two starts: a free collage editor and a paste flow that picks up previously cut pieces.
 * Below API 29, each action first goes through requestStoragePermission with its own request code,
 * 423 for the collage and 443 for paste. onRequestPermissionsResult then routes the answer back to
 * the matching opener. The paste flow checks the cache's paste folder and, when it holds nothing,
 * sends the user to StartScreen to cut an image first. onActivityResult forwards a returned path
 * to CutActivity.
 */
package com.km.photos.cutcollage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;
import lib.image.cache.BitmapCache;

import com.google.android.material.snackbar.Snackbar;
import com.km.photos.cutcollage.framescollages.FramesActivity;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;

import java.io.File;

public class StartScreen2 extends AppCompatActivity {
    /**
     * These three fields record the mode last chosen. Only openCollageEditor copies them into an
     * intent.
     */
    private boolean isCollage;
    private boolean isCut = false;
    private String title;

    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Starts the collage editor with an empty url, the collage title and iscollage true. Then it
     * finishes, so back does not return here.
     */
    private void openCollageEditor() {
        this.isCollage = true;
        this.isCut = false;
        this.title = getString(R.string.create_collage_title);
        Intent intent = new Intent();
        intent.setClass(this, StickerActivityFreeCollage.class);
        intent.putExtra("url", "");
        intent.putExtra("titleKey", this.title);
        intent.putExtra("iscut", this.isCut);
        intent.putExtra("iscollage", this.isCollage);
        startActivity(intent);
        finish();
    }

    /**
     * A missing folder and a folder with zero entries both count as nothing pasted. In that case
     * StartScreen opens and this screen stays underneath, unlike the collage path.
     */
    private void openPasteOrPick() {
        File file = new File(BitmapCache.getCache(this).pastePath);
        if (!file.exists() || file.listFiles().length <= 0) {
            startActivity(new Intent(this, StartScreen.class));
            return;
        }
        this.isCut = false;
        this.isCollage = false;
        this.title = getString(R.string.paste_title);
        // Any entry in the paste folder, of any kind, is enough to open FramesActivity.
        startActivity(new Intent(this, FramesActivity.class));
    }

    /**
     * Same three outcomes as in StartScreen, but an already granted permission dispatches on the
     * code. 423 opens the collage editor, 443 opens the paste flow, and any other code does
     * nothing.
     */
    private void requestStoragePermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.done, new View.OnClickListener() {
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(StartScreen2.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                    }
                });
                snackbar.show();
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else if (requestCode == 423) {
            openCollageEditor();
        } else if (requestCode == 443) {
            openPasteOrPick();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // The request code is ignored. The file path is read from the path extra, which is
            // null if that extra is absent.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String stringExtra = intent.getStringExtra("path");
                    Intent intent2 = new Intent();
                    intent2.setClass(this, CutActivity.class);
                    intent2.putExtra("url", stringExtra);
                    // Passed as url with iscut false, unlike StartScreen, which sends a URI in cut
                    // mode.
                    intent2.putExtra("iscut", false);
                    intent2.putExtra("iscollage",false);
                    intent2.putExtra("isGallery",true);
                    startActivity(intent2);
                }
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes this screen whatever the result, including after a caught exception.
        finish();
    }

    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.start2);
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        BannerAdHelper.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);
    }

    public void onCreateCollage(View view) {
        if(Build.VERSION.SDK_INT>=29)
        {
            openCollageEditor();
        }
        else {
            requestStoragePermission(423);
        }
    }

    public void onPaste(View view) {
        // Below API 29 the storage permission is requested first. From 29 on, the paste folder is
        // checked directly.
        if(Build.VERSION.SDK_INT<29)
        {
            requestStoragePermission(443);
        }
        else
        {
            openPasteOrPick();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 423 and 443 only reach the superclass. A denial for either code shows a
        // snackbar whose action opens app settings.
        if (requestCode != 423) {
            if (requestCode == 443) {
                if (hasStoragePermission()) {
                    openPasteOrPick();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        public void onClick(View view) {
                            StartScreen2.openAppSettings(StartScreen2.this);
                        }
                    });
                    snackbar.show();
                }
            }
        } else if (hasStoragePermission()) {
            openCollageEditor();
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                public void onClick(View view) {
                    StartScreen2.openAppSettings(StartScreen2.this);
                }
            });
            snackbar.show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
