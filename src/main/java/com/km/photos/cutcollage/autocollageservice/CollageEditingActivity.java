/*
 * Shows one saved auto-collage, whose file path comes from the "collage_path" extra, and offers
 * four actions on it. It can delete the file, move it into the gallery folder, share it, or reopen
 * it in StickerActivityFreeCollage. The editor receives the images, layout and texture that the
 * generator service stored for the same path. The delete, move and edit actions close the activity
 * afterwards.
 */
package com.km.photos.cutcollage.autocollageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dexati.adclient.AdManager;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;

import java.io.File;
import java.util.ArrayList;

public class CollageEditingActivity extends Activity {

    /**
     * CollageEditingActivity is responsible for displaying, editing, saving, and deleting collages.
     * It provides options for the user to edit the collage, move it to the gallery, or delete it.
     */

    private ImageView imageView;
    /**
     * Key used to look up the collage's stored images, layout and texture, and the file that
     * delete, move and share act on.
     */
    private String collagePath;

    /**
     * The View parameter is unused. After confirmation the file is deleted, and the activity
     * closes whether or not the delete worked.
     */
    public void deleteCollage (View ignoredView) {
        new android.app.AlertDialog.Builder(this)
                .setIcon(
                        android.R.drawable.ic_dialog_alert)
                .setTitle("Delete File ?")
                .setMessage(getString(R.string.txt_are_you_sure_want_to_del_your_creation))
                .setPositiveButton(getString(R.string.txt_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                File file = new File(collagePath);
                                boolean deleted = file.delete();
                                if (deleted)
                                    Toast.makeText(CollageEditingActivity.this, "Creation deleted.", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }).setNegativeButton(getString(R.string.txt_no), null)
                .show();
    }

    /**
     * Opens the editor only when more than 3 stored images exist for this path; otherwise nothing
     * happens and the activity stays open.
     */
    public void editCollage (View view) {
        ArrayList<String> images = AutoCollageScheduler.getCollageImages(CollageEditingActivity.this, collagePath);
        int index = AutoCollageScheduler.getCollageLayout(CollageEditingActivity.this, collagePath);
        if (images != null && images.size() > 3) {
            Intent intent = new Intent(this, StickerActivityFreeCollage.class);
            intent.putStringArrayListExtra("arrayImage", images);
            intent.putExtra("index", index);
            // The stored texture is a drawable resource id, passed on so the editor can rebuild
            // the same background.
            int texture = AutoCollageScheduler.getCollageTexture(CollageEditingActivity.this, collagePath);
            intent.putExtra("texture", texture);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows an interstitial if one is loaded, then continues the normal back navigation.
     */
    @Override
    public void onBackPressed () {
        if (AdManager.isLoaded(getApplication())) {
            AdManager.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// hide the title bar
        setContentView(R.layout.activity_collage_editing);
        collagePath = getIntent().getStringExtra("collage_path");
        // decodeFile returns null for a missing or unreadable file, leaving the ImageView empty.
        Bitmap bitmap = BitmapFactory.decodeFile(collagePath);
        imageView = (ImageView) findViewById(R.id.imgCollageImage);
        imageView.setImageBitmap(bitmap);
        if (AdManager.isLoaded(getApplication())) {
            AdManager.show();
        }
    }

    /**
     * Moves the file rather than copying it, so the thumbnail folder no longer holds it
     * afterwards.
     */
    public void saveCollage (View view) {
        new android.app.AlertDialog.Builder(this)
                .setIcon(
                        android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.move_to_gallery))
                .setMessage(getString(R.string.are_you_sure_you_want_to_move_the_photo_to_gallery))
                .setPositiveButton(getString(R.string.txt_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                File file = new File(collagePath);
                                File destinationFolder = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path));
                                if (!destinationFolder.exists()) {
                                    destinationFolder.mkdirs();
                                }
                                File destinationFile = new File(destinationFolder, file.getName());
                                // renameTo does not move files across filesystems and returns
                                // false then, so no scan and no toast follow, though the activity
                                // still closes.
                                boolean success = file.renameTo(destinationFile);
                                if (success) {
                                    // Asks the media scanner to index the new location so the
                                    // collage shows up in gallery apps.
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(destinationFile));
                                    sendBroadcast(intent);
                                    Toast.makeText(CollageEditingActivity.this, getString(R.string.your_photo_moved_to_gallery), Toast.LENGTH_SHORT).show();
                                }
                                finish();
                            }

                        }).setNegativeButton(getString(R.string.txt_no), null)
                .show();
    }

    /**
     * Sends the file as an image/png stream, through the app's FileProvider, in a chooser; any
     * exception is caught and nothing is shown.
     */
    public void shareCollage (View v) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");// add mime type here
            share.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, getPackageName() + ".FileProvider",
                            new File(collagePath)));// Image
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent
                    .createChooser(share, getString(R.string.my_photo)));
        } catch (Exception e) {
        }
    }

}
