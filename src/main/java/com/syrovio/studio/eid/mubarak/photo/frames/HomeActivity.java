/*
 * Supplies BaseHomeActivity with the intents for this app's capture and gallery screens, and with
 * the ad id string that the base class asks for.
 */
package com.syrovio.studio.eid.mubarak.photo.frames;

import android.content.Intent;

import com.example.photoframe.BaseHomeActivity;

public class HomeActivity extends BaseHomeActivity {

    @Override
    public Intent getCaptureIntent() {
        return new Intent(this, CaptureActivity.class);
    }

    @Override
    public Intent getGalleryIntent() {
        return new Intent(this, GalleryViewActivity.class);
    }

    @Override
    public String getAdId() {
        return "YOUR_AD_APP_ID";
    }

}
