package app.storage.collage;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Takes a photo with the camera app into the given Uri; the result tells whether it was saved.
 */
public class TakePictureContract extends ActivityResultContracts.TakePicture {
}
