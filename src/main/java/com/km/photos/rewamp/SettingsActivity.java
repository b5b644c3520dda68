/*
 * Settings screen for saved cut photos. It opens the cut-photo manager, or deletes every cut after
 * a confirmation dialog. An interstitial is shown on open and on back whenever one is ready.
 */
package com.km.photos.rewamp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dexati.adclient.AdManager;
import com.km.aicut.utils.DirectoryPaths;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.layout.SettingsBinding;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {
    private SettingsBinding binding;

    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.manageCutPhoto.setOnClickListener(this::onManageClick);
        binding.cardDeleteAllCut.setOnClickListener(this::onDeleteClick);
        binding.ivClose.setOnClickListener(this::onBackClick);
        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd(this);
    }

    /**
     * isCallFromSetting true, and the manager is opened with startActivity, so any result it sets
     * is not read here.
     */
    private void onManageClick(View view) {
        Intent intent=new Intent(this, ManageCutPhotosActivity.class);
        intent.putExtra("isCallFromSetting",true);
        startActivity(intent);
    }

    private void onDeleteClick(View view) {
        showDeleteConfirmDialog();
    }

    /**
     * Deletion runs only from the positive button. The cancel button just closes the dialog.
     */
    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((this));
        builder.setTitle(R.string.title_delete_photos);
        builder.setMessage(R.string.msg_delete_cut_photos).setPositiveButton(R.string.lbl_ok, (dialog, id) ->
                deleteCutPhotos(dialog,id)
        ).setNegativeButton(R.string.text_cancel, (dialog, id) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Removes every entry directly inside the cut directory, whatever its extension.
     * SelectImageActivity lists recent cuts from this same directory. The toast and the dismissal
     * follow in every case, even when the directory is missing.
     */
    private void deleteCutPhotos(DialogInterface dialog, int id) {
        File cutDir = new File(DirectoryPaths.create(this).cutDir);
        if (cutDir.exists() && cutDir.isDirectory()) {
            File[] files = cutDir.listFiles();

            for (File file : files) {
                file.delete();
            }

        }
        Toast.makeText(this, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
