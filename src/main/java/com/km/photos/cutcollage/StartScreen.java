/*
 * Lets the user pick a single image from the device and hands it to CutActivity in cut mode. On
 * API 29 and later, onCut goes straight to the picker. On older releases it first secures write
 * access to external storage through requestStoragePermission and onRequestPermissionsResult, both
 * keyed by request code 401. openImagePicker sends a GET_CONTENT request, and onActivityResult
 * forwards the returned URI and closes this screen.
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

import com.google.android.material.snackbar.Snackbar;

public class StartScreen extends AppCompatActivity
{
    /**
     * Checks the write permission for this process. Used after the system dialog returns to decide
     * whether to continue.
     */
    private boolean hasStoragePermission()
    {
        return checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")==PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system details page for this app's own package, so the user can grant the
     * permission by hand after declining it.
     */
    public static void openAppSettings(Activity activity)
    {
        Intent intent=new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package",activity.getPackageName(),null));
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void startPicking()
    {
        getString(R.string.cut_title);
        openImagePicker();
    }

    /**
     * There are three outcomes. Either a snackbar explains the need and its action asks again with
     * the same code, or a direct system request is made. Or, when access is already held and the
     * code is 401, the picker opens at once. Requests end in onRequestPermissionsResult with that
     * code.
     */
    private void requestStoragePermission(final int requestCode)
    {
        if(ContextCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE")!=PackageManager.PERMISSION_GRANTED)
        {

            if(ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                Snackbar snackbar=Snackbar.make(findViewById(R.id.LinearLayout1),R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.done, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ActivityCompat.requestPermissions(StartScreen.this,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},requestCode);
                    }
                });
                snackbar.show();
            }
            else if(ContextCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE")!=PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},requestCode);
            }
        }
        else if(requestCode == 401)
        {
            startPicking();
        }

    }

    public void openImagePicker()
    {
        // Prefers the photos package named here when it is installed and not switched off in
        // Prefs. If its GET_CONTENT intent does not resolve, nothing is started.
        if(AppUtils.isPackageInstalled(getApplicationContext(),"com.google.android.apps.photos")&&!Prefs.isPhotosAppDisabled(this))
        {
            Intent intent=new Intent("android.intent.action.GET_CONTENT");
            intent.setPackage("com.google.android.apps.photos");
            intent.setType("image/*");
            if(intent.resolveActivity(getPackageManager())!=null)
            {
                startActivityForResult(intent,200);
            }
        }
        else
            {
            // Generic GET_CONTENT for any image type, letting the system choose a handler. 200 is
            // the request code in both branches.
            Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
            intent2.setType("image/*");
            if (intent2.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent2, 200);
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
        try {
            // The request code is not checked, so any successful result carrying an intent is
            // treated as a picked image.
            if(resultCode==RESULT_OK)
            {
                if(intent!=null)
                {
                    Uri uri=intent.getData();
                    Intent intent2=new Intent();
                    intent2.setClass(this, CutActivity.class);
                    intent2.setData(uri);
                    // These extras put CutActivity in cut mode from the gallery rather than
                    // collage mode.
                    intent2.putExtra("iscut", true);
                    intent2.putExtra("iscollage",false);
                    intent2.putExtra("isGallery",true);
                    startActivity(intent2);
                }
            }
            else
            {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on success, cancel and caught exceptions alike, so this screen is closed whenever
        // the picker returns.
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
        setContentView(R.layout.start);
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        BannerAdHelper.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);
    }

    public void onCut(View view) {
        if(Build.VERSION.SDK_INT>=29)
        {
            startPicking();
        }
        else {
            requestStoragePermission(401);
        }
    }

    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        if (requestCode == 401)
        {
            if (hasStoragePermission())
            {
                startPicking();
            }
            else
            {
                // Shown when the user denied the request. Its action leads to the app settings
                // page, where the permission can still be granted.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1),R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.goToPermissionSetting,new View.OnClickListener() {
                    public void onClick(View view) {
                        StartScreen.openAppSettings(StartScreen.this);
                    }
                });
                snackbar.show();
            }
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
