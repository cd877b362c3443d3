/*
 * Binds the shared gallery screen to this app's viewer and capture activities, supplying the two
 * intents its base class opens.
 */
package com.syrovio.studio.eid.mubarak.photo.frames;

import android.content.Intent;

import com.example.photoframe.BaseGalleryViewActivity;

public class GalleryViewActivity extends BaseGalleryViewActivity {


    @Override
    public Intent getViewIntent() {
        return new Intent(this, PhotoViewerActivity.class);
    }

    @Override
    protected Intent getCaptureIntent() {
        return new Intent(this, CaptureActivity.class);
    }
}
