/*
 * Runs the frame-editing screen: the photo named by the launch intent's data is loaded and placed
 * in a ZoomRoateImageView under a half-transparent overlay chosen from the static images array.
 * The screen moves through START, CAPTURE and SAVE via changeState, which also flips the view
 * switcher between its two children; capture locks the photo, and save and share act only in SAVE.
 * A save runs on a SaveThread that calls getSavedPath, which gets a bitmap of main_frame from the
 * UI thread and writes it as a PNG, then hands the path to a listener back on the UI thread. Only
 * one save runs at a time.
 */
package com.example.photoframe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.example.photoframe.utils.CommonUtils;
import com.example.photoframe.utils.RealPathUtil;
import com.example.photoframe.views.ZoomRoateImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class BaseCaptureActivity extends BaseActivity {
    protected static int size = 1024;
    /**
     * Must hold at least one drawable id before onCreate runs, since onCreate reads images[cIndex]
     * and onRight/onLeft take the index modulo its length.
     */
    protected static int[] images = {};
    /**
     * Request code for the pick started by openEdit; onActivityResult reacts only to this code.
     */
    public final int GALLERY_PHOTO1 = 1;
    private ZoomRoateImageView mImageHolder;
    private ImageView mImageOverlay;
    private ViewSwitcher mViewSwitcherState;
    private FrameLayout mMainPreview;
    private SaveThread mThread;
    /**
     * Index into images of the overlay being shown, kept in 0..images.length-1 by onRight and
     * onLeft.
     */
    private int cIndex = 0;
    /**
     * Defaults are replaced by the display size in onCreate before inset uses them to centre the
     * photo.
     */
    private int width = 400, height = 800;
    private STATE mState = STATE.START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_suit);
        mViewSwitcherState = findViewById(R.id.viewSwitcherState);
        mMainPreview = findViewById(R.id.main_preview);

        mImageOverlay = findViewById(R.id.view);
        // The first frame is shown before any photo is placed.
        mImageOverlay.setImageResource(images[cIndex]);

        changeState(STATE.START);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Must follow the width and height assignments, because inset centres the photo with them.
        inset(getIntent());

    }

    /**
     * Loads the intent's image through RealPathUtil; with no data, or a failed load, the activity
     * finishes instead of showing an empty editor. Otherwise a new holder is added to the preview
     * and linked to the overlay.
     */
    private void inset(Intent data) {
        Bitmap bit = null;

        if (data.getData() != null) {
            bit = RealPathUtil.getInstance().loadScreenSizeImage(this, data.getData());
        }
        if (bit == null) {
            finish();
            return;
        }
        mImageHolder = new ZoomRoateImageView(BaseCaptureActivity.this);
        mMainPreview.addView(mImageHolder);
        mImageHolder.setFrameView(mImageOverlay);
        mImageHolder.setWaterMark(bit);

        // The overlay stays at 0.5 alpha from here on; nothing shown, reset() included, sets it
        // back.
        ViewCompat.setAlpha(mImageOverlay, 0.5f);
        // Centres the photo: on a 1080-wide screen an 800-wide bitmap gets x = (1080 - 800) / 2 =
        // 140; a bitmap wider than the screen gets a negative offset.
        mImageHolder.updatePosition((width - bit.getWidth()) / 2, (height - bit.getHeight()) / 2);

        // Only START advances; after reset() this is always the case, so a newly picked photo
        // always lands in CAPTURE.
        if (mState == STATE.START) {
            changeState(STATE.CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data replaces the photo; reset runs first so the preview
        // never holds two holders.
        if (requestCode == GALLERY_PHOTO1 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {
                    reset();
                    inset(data);
                }
            }
        }
    }

    public abstract Intent getGalleryIntent();

    /**
     * Asks for confirmation first, because picking a new photo replaces the current composition.
     */
    public void onGallery(View v) {
        showAlert();
    }

    public void onSave(View v) {
        // Taps outside SAVE are ignored.
        if (mState == STATE.SAVE) {
            onSave();
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    public void onFolder(View v) {
        startActivityForResult(getGalleryIntent(), 210);
    }

    public void onRight(View v) {
        onRight();
    }

    public void onLeft(View v) {
        onLeft();
    }

    @Override
    public void onBackPressed() {
        // In SAVE, back returns to CAPTURE and gives the photo focus again, undoing onCapture,
        // rather than leaving; in other states it asks before exiting.
        if (mState == STATE.SAVE) {
            changeState(STATE.CAPTURE);
            if (mImageHolder != null)
                mImageHolder.setFocusable(true);
            return;
        }

        alertforExit();
    }

    private void alertforExit() {
        final AlertDialog.Builder alBuilder = new AlertDialog.Builder(this);
        alBuilder.setTitle("Exit?");
        alBuilder.setMessage("Are you sure want to exit?");
        alBuilder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alBuilder.setNegativeButton("Cancel", null);

        // Posted through runOnUiThread so the dialog is shown on the UI thread whichever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alBuilder.create().show();
            }
        });
    }

    public void onRight() {
        // Wraps forward: with three frames, index 2 becomes 0.
        cIndex = (++cIndex) % images.length;
        int resourceId = images[cIndex];
        Picasso.with(this).load(resourceId).noPlaceholder().into(mImageOverlay);
    }

    public void onLeft() {
        // Wraps backward: index 0 becomes images.length - 1; any other index just drops by one and
        // stays in range.
        if (--cIndex < 0) {
            cIndex = images.length - 1;
        } else {
            cIndex = cIndex % images.length;
        }
        int resourceId = images[cIndex];
        Picasso.with(this).load(resourceId).noPlaceholder().into(mImageOverlay);
    }

    /**
     * Clears the photo from the holder, empties the preview, returns to START and shows the first
     * frame again.
     */
    private void reset() {
        if (mImageHolder != null) {
            mImageHolder.setWaterMark(null);
        }
        mMainPreview.removeAllViews();
        mImageHolder = null;
        changeState(STATE.START);
        // onLeft() steps back to the first frame
        cIndex = 1;
        onLeft();
    }

    /**
     * START ignores the tap, SAVE acts as save, and CAPTURE with a photo moves to SAVE and takes
     * focus away from the photo so it is no longer edited.
     */
    public void onCapture(View v) {
        if (mState == STATE.START) {
            return;
        }
        if (mState == STATE.SAVE) {
            onSave();
            return;
        }
        if (mState == STATE.CAPTURE) {
            if (mImageHolder == null) {
                return;
            }
            mState = STATE.SAVE;
            if (mImageHolder != null) {
                mImageHolder.setFocusable(false);
            }
        }
        // Reached only from the CAPTURE branch, so this shows the SAVE child of the switcher.
        changeState(mState);
    }

    /**
     * On a written file, the path is scanned into the media store, a toast shows it and the photo
     * regains focus while the state stays SAVE; showAds runs only when shouldShowRateDialog
     * returns false. A null path shows nothing.
     */
    public void onSave() {
        if (mState != STATE.SAVE) {
            return;
        }
        onSave(new ISaveListener() {

            @Override
            public void onSaveDone(String path) {
                if (path != null) {
                    CommonUtils.scanMedia(BaseCaptureActivity.this, path);
                    Toast.makeText(BaseCaptureActivity.this, String.format("Picture saved at %s", path), Toast.LENGTH_SHORT)
                            .show();
                    if (mImageHolder != null)
                        mImageHolder.setFocusable(true);
                    if (!CommonUtils.shouldShowRateDialog(BaseCaptureActivity.this)) {
                        showAds();
                    }
                }
            }

        });
    }

    public void onRate(View v) {
        rate();
    }

    /**
     * Same save as onSave, but afterwards shares the Uri returned by scanMedia; no share is
     * started when that Uri is null.
     */
    public void onShare(View v) {
        if (mState != STATE.SAVE) {
            return;
        }
        onSave(new ISaveListener() {

            @Override
            public void onSaveDone(String path) {
                if (path != null) {
                    Uri scanMedia = CommonUtils.scanMedia(BaseCaptureActivity.this, path);

                    Toast.makeText(BaseCaptureActivity.this, String.format("Picture saved at %s", path), Toast.LENGTH_SHORT)
                            .show();
                    if (mImageHolder != null)
                        mImageHolder.setFocusable(true);

                    if (scanMedia != null) {
                        onSharePicture(scanMedia);
                    }
                }
            }

        });
    }

    /**
     * Builds an ACTION_SEND chooser for the image Uri; any exception while starting it is dropped.
     */
    private void onSharePicture(Uri path) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, path);
            startActivityForResult(Intent.createChooser(share, "Share via"), 200);
        } catch (Exception e) {
        }
    }

    /**
     * While an earlier SaveThread is alive the call returns at once and this listener is never
     * called. The progress dialog cannot be cancelled and stays until SaveThread dismisses it.
     */
    private void onSave(ISaveListener l) {
        if (mThread != null) {
            if (mThread.isAlive()) {
                return;
            }
        }
        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage("Saving image Please wait...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDialog.show();
            }
        });
        mThread = new SaveThread(l, mDialog);
        mThread.start();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog of a running save and interrupts its thread; exceptions are ignored
        // so super.onDestroy still runs.
        try {
            if (mThread != null) {
                if (mThread.isAlive()) {
                    if (mThread.dialog != null)
                        mThread.dialog.dismiss();
                    mThread.interrupt();
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread; it renders main_frame, photo and overlay together, from a copy of
     * the drawing cache made on the UI thread to a PNG, and returns null outside SAVE.
     */
    public String getSavedPath() {
        if (mState != STATE.SAVE) {
            return null;
        }
        String filepath = null;
        final View view = findViewById(R.id.main_frame);
        // The view is only drawn on the UI thread; this worker waits there for a copy of it.
        FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {

            @Override
            public Bitmap call() {
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap bitmap = view.getDrawingCache();
                Bitmap overlay = bitmap.copy(bitmap.getConfig(), true);
                // The cache bitmap is recycled once copied; only the mutable copy leaves the UI
                // thread.
                bitmap.recycle();
                view.setDrawingCacheEnabled(false);
                return overlay;
            }
        });
        runOnUiThread(capture);
        Bitmap overlay;
        try {
            // Blocks the worker until the UI thread has run the task; an interruption or a failure
            // in the task gives a null path.
            overlay = capture.get();
        } catch (Exception e) {
            return null;
        }

        // If the output file can't be made or written, the result is a null path.
        File sd = CommonUtils.getOutputMediaFile(this);

        if (sd != null) {
            try (FileOutputStream fos = new FileOutputStream(sd)) {
                if (!overlay.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new IOException("PNG not written");
                }
                fos.flush();
            } catch (IOException e) {
                sd = null;
            }
        }
        // The copy is recycled whether or not the file was written.
        overlay.recycle();
        if (sd != null) {
            filepath = sd.getAbsolutePath();
        }
        return filepath;
    }

    /**
     * Child 1 is shown for SAVE, child 0 for START and CAPTURE.
     */
    private void changeState(STATE st) {
        mState = st;
        if (mState == STATE.SAVE) {
            mViewSwitcherState.setDisplayedChild(1);
        } else {
            mViewSwitcherState.setDisplayedChild(0);
        }
    }

    /**
     * Receives the saved file's path, or null when nothing was written.
     */
    private interface ISaveListener {
        void onSaveDone(String path);
    }

    /**
     * Worker for one save; dialog is nulled after dismissal, and onDestroy reads it to dismiss a
     * save still running.
     */
    private class SaveThread extends Thread {
        private ProgressDialog dialog;
        private final ISaveListener listener;

        SaveThread(ISaveListener l, ProgressDialog dialog) {
            this.listener = l;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // The file work runs on this thread; dismissing the dialog and calling the listener
            // happen on the UI thread.
            final String path = getSavedPath();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    listener.onSaveDone(path);
                }
            });
        }
    }

    /**
     * Starts an ACTION_PICK chooser for images with GALLERY_PHOTO1, so the result reaches
     * onActivityResult; exceptions while starting it are dropped.
     */
    private void openEdit() {
        try {
            Intent picIntent = new Intent();
            picIntent.setType("image/*");
            picIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(picIntent, "Select Picture"), GALLERY_PHOTO1);
        } catch (Exception e) {
        }
    }

    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure?");
        builder.setMessage("Your creation will override");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openEdit();
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Order of use: START before a photo is placed, CAPTURE while it is edited, SAVE once it is
     * locked.
     */
    private enum STATE {
        START, CAPTURE, SAVE
    }
}
