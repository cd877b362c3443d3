/*
 * Uses BasePhotoViewerActivity as this app's viewer, adding nothing.
 */
package com.syrovio.studio.eid.mubarak.photo.frames;

import com.example.photoframe.BasePhotoViewerActivity;

public class PhotoViewerActivity extends BasePhotoViewerActivity {

}
