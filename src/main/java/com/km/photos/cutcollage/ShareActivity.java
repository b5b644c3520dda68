/*
 * Shows a saved creation and lets the user delete it, move it into the device gallery or share it.
 * onCreate decodes the file named by the intent into the image view, and every button handler acts
 * on that same imagePath. Delete and move ask for confirmation first and close the screen
 * afterwards. Ads show on opening and on back when the ad client has one ready.
 */
package com.km.photos.cutcollage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dexati.adclient.AdManager;

import java.io.File;

public class ShareActivity extends AppCompatActivity{
    private ImageView imageView;
    String imagePath;
    public ShareActivity()
    {
    }

    /**
     * Prefers DCIM/Camera. Otherwise it picks the DCIM subfolder holding the most entries,
     * skipping the two names below; because the count must be strictly greater, the first folder
     * found wins a tie. With no such folder it falls back to the public Pictures folder.
     */
    public File getGalleryDirectory()
    {
        File dcim=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera=new File(dcim,"Camera");
        if((camera.exists())&&camera.isDirectory()){
            return camera;
        }
        else{
            File[] listFiles=dcim.listFiles();
            File largest=null;
            if(listFiles!=null&&listFiles.length>0){
                int maxCount=0;
                for(File dir:listFiles){
                    // A plain file gives null here, so the null check also skips entries that are
                    // not folders.
                    File[] entries=dir.listFiles();
                    if(dir.isDirectory()&&entries!=null&&(entries.length>maxCount)){
                        if(!dir.getName().equalsIgnoreCase(".thumbnails")&& !dir.getName().equalsIgnoreCase("Facebook")){
                            maxCount=entries.length;
                            largest=dir;
                        }
                    }
                }
            }
            if(largest!=null){
                return largest;
            }
            else{
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

        }
    }

    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }
        // super runs whether or not an ad was shown, so the screen still closes.
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_display_screen);
        this.imageView = (ImageView) findViewById(R.id.imageview_showimage);
        // A save on Android 10+ writes the picture into the MediaStore and its kept copy
        // (creationFilePath), not into the file named by imageUrl.
        this.imagePath = getIntent().hasExtra("creationFilePath")
                ? getIntent().getStringExtra("creationFilePath") : getIntent().getStringExtra("imageUrl");
        // decodeFile gives null for an unreadable path, which leaves the view empty.
        this.imageView.setImageBitmap(BitmapFactory.decodeFile(this.imagePath));
        this.imageView.invalidate();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(this);
        }
    }

    public void onDelete(View view) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.txt_dele_file)).setMessage(getString(R.string.txt_are_you_sure_want_to_del_your_creation)).setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (new File(ShareActivity.this.imagePath).delete()) {
                    Toast.makeText(ShareActivity.this, ShareActivity.this.getString(R.string.txt_creation_deleted), Toast.LENGTH_SHORT).show();
                }
                // The screen closes whether or not the delete succeeded; the toast appears only on
                // success.
                ShareActivity.this.finish();
            }
        }).setNegativeButton(getString(R.string.txt_no), null).show();
    }

    public void onMoveGallery(View view) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.txt_move_file)).setMessage(getString(R.string.txt_are_you_sure_want_t0_mv_gall)).setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                File file = new File(ShareActivity.this.imagePath);
                File file2 = new File(ShareActivity.this.getGalleryDirectory(), file.getName());
                // When the rename returns false, nothing is broadcast or shown, and the screen
                // still closes.
                if (file.renameTo(file2)) {
                    // Asks the media scanner to index the file at its new place so gallery apps
                    // list it.
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(file2));
                    ShareActivity.this.sendBroadcast(intent);
                    Toast.makeText(ShareActivity.this, ShareActivity.this.getString(R.string.txt_you_photo_moved_to_galery_you_can_see), Toast.LENGTH_SHORT).show();
                }
                ShareActivity.this.finish();
            }
        }).setNegativeButton(getString(R.string.txt_no), null).show();
    }

    public void onShare(View view) {
        if (this.imagePath ==null ) {
            return;
        }
        try {
            File file = new File(this.imagePath);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority is the package name plus ".FileProvider"; if no provider is declared
            // with it, getUriForFile throws and the catch below only logs it.
            Uri uri= FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".FileProvider", file);
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("image/*");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
