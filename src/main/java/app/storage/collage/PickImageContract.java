package app.storage.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Picks an image through a chooser titled with the input; the result is the image's Uri, or null
 * when nothing was picked.
 */
public class PickImageContract extends ActivityResultContract<String, Uri> {
    @Override
    public Intent createIntent(Context context, String title) {
        return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
