package com.km.aicut;

import com.km.photos.cutcollage.R;

/**
 * View ids of the AI cut screen, as aliases of the app's R.
 */
public final class IdResources {
    public static final int dialog = R.id.dialog;
    public static final int selectedImage = R.id.selectedImage;
    public static final int videoView = R.id.videoView;
    public static final int cancelProcess = R.id.cancelProcess;
}
