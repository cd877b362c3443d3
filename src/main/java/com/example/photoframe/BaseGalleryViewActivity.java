/*
 * Shows the .png and .jpg files of the app folder, built from the external storage directory and
 * the folder_name string, in a grid in reverse of listFiles order. The folder is scanned on a
 * worker thread, and the shared path list is filled and the adapter told of it on the UI thread. A
 * tap opens the subclass's viewer intent with the position and the whole list; a long press offers
 * view, delete and share. Deletions edit the same list, so grid positions and list indices stay
 * matched. Any returning activity result calls showAds.
 */
package com.example.photoframe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.example.photoframe.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseGalleryViewActivity extends BaseActivity {

    private ViewSwitcher mSwitcher;
    private Thread mThread;
    private LazyAdapter adapter;
    /**
     * Read by the adapter and passed to the viewer; changed only on the UI thread, by the scan's
     * posted runnable and by deleteFile.
     */
    private List<String> mImagePaths = new ArrayList<String>();
    private File mDirectory;
    private GridView myGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_gallery);

        mSwitcher = findViewById(R.id.progressCenter);
        myGrid = findViewById(R.id.gridVphoto);

        adapter = new LazyAdapter(this, mImagePaths);

        // The switcher is shown while the list is empty; loadImages moves it to child 1 once the
        // scan is done.
        myGrid.setEmptyView(mSwitcher);

        myGrid.setLongClickable(true);

        myGrid.setAdapter(adapter);

        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewImage(position);
            }
        });

        myGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOption(position);
                return true;
            }
        });

        loadImages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever its request or result code.
        showAds();
    }

    public void onNew(View v) {
        // The capture screen is started only when this activity was launched with extras; it
        // finishes either way.
        if (getIntent().getExtras() != null) {
            startActivity(getCaptureIntent());
        }
        finish();
    }

    protected abstract Intent getCaptureIntent();

    @Override
    protected void onDestroy() {
        try {
            if (mThread != null) {
                if (mThread.isAlive()) {
                    // Interrupts a scan still running when the screen is destroyed.
                    mThread.interrupt();
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Scans the folder off the UI thread; the list the adapter reads is filled, and the adapter
     * told of it, on the UI thread.
     */
    public void loadImages() {
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mDirectory = new File(CommonUtils.getExternalStorageDirectory(getApplicationContext()) + "/"
                            + getResources().getString(R.string.folder_name));
                    if (!mDirectory.exists()) {
                        // Creates the folder on first use, so a fresh install lists an empty
                        // folder.
                        mDirectory.mkdirs();
                    }
                    // listFiles returns null when the folder cannot be read; that lists nothing.
                    File[] files = mDirectory.listFiles();
                    if (files == null) {
                        files = new File[0];
                    }
                    final List<String> found = new ArrayList<String>();
                    for (File file : files) {
                        // The suffix test is case-sensitive: "a.jpg" is listed but "a.JPG" and
                        // "a.jpeg" are skipped.
                        if (file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg"))) {
                            found.add(file.getAbsolutePath());
                        }
                        // Logs every entry, including the ones skipped above.
                        Log.e("file", "" + file.getName());
                    }
                    Collections.reverse(found);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Replaces rather than appends, so calling loadImages again does not
                            // duplicate entries.
                            mImagePaths.clear();
                            mImagePaths.addAll(found);
                            mSwitcher.setDisplayedChild(1);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // Any failure only prints the trace; the list and the switcher stay as they
                    // were.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    public void showOption(final int current) {
        // Array positions match the switch cases below: 0 view, 1 delete, 2 share.
        String[] optionArrays = { "View", "Delete", "Share" };

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.AppTheme));
        builder.setItems(optionArrays, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    viewImage(current);
                    break;
                case 1:
                    deleteFile(current);
                    break;
                case 2:
                    shareWall(current);
                }
            }
        });

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    private void viewImage(int position) {
        Intent viewIntent = getViewIntent();
        viewIntent.putExtra("index", position);
        // The cast holds because mImagePaths is created as an ArrayList and never reassigned.
        viewIntent.putStringArrayListExtra("images", (ArrayList<String>) mImagePaths);
        startActivityForResult(viewIntent, 300);
    }

    public abstract Intent getViewIntent();

    public void deleteFile(final int current) {
        if (adapter == null) {
            return;
        }
        // The position must be a valid index; the entry leaves the list only if the file was
        // actually deleted.
        File file = new File(mImagePaths.get(current));
        if (file.delete()) {
            mImagePaths.remove(current);
            adapter.notifyDataSetChanged();
        }
    }

    public void shareWall(final int current) {
        try {
            // Exceptions from sharing, such as a bad index, are dropped.
            CommonUtils.onSharePicture(this, mImagePaths.get(current));
        } catch (Exception e) {
        }
    }

}
