package com.syrovio.studio.eid.mubarak.photo.frames;

import android.content.Intent;

import com.example.photoframe.BaseCaptureActivity;
import com.example.photoframe.R;

/**
 * Binds the shared frame editor to this app's frames and gallery screen.
 */
public class CaptureActivity extends BaseCaptureActivity {

    static {
        images = new int[]{R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};
    }

    @Override
    public Intent getGalleryIntent() {
        return new Intent(this, GalleryViewActivity.class);
    }
}
