package com.syrovio.studio.eid.mubarak.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.example.photoframe.R;
import com.example.photoframe.utils.CommonUtils;
import com.example.photoframe.views.ExtendedViewPager;
import com.example.photoframe.views.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {
    private static final String AUTHORITY = "com.syrovio.studio.eid.mubarak.photo.frames.fileprovider";

    private File folder() {
        return new File(CommonUtils.getExternalStorageDirectory(app), app.getString(R.string.folder_name));
    }

    private List<String> writeCreations() throws Exception {
        writePicture(new File(folder(), "IMG_1.png"), Color.RED, 60, 80);
        writePicture(new File(folder(), "IMG_2.jpg"), Color.GREEN, 60, 80);
        writePicture(new File(folder(), "IMG_3.png"), Color.BLUE, 60, 80);
        java.nio.file.Files.write(new File(folder(), "notes.txt").toPath(), "x".getBytes());
        return Arrays.asList(new File(folder(), "IMG_1.png").getPath(), new File(folder(), "IMG_2.jpg").getPath(),
                new File(folder(), "IMG_3.png").getPath());
    }

    /** Opens the gallery as the home screen's "My creations" does, and waits for the folder scan. */
    private GalleryViewActivity openGallery() throws Exception {
        Intent intent = new Intent(app, GalleryViewActivity.class).putExtra("direct", true);
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
        ViewSwitcher progress = gallery.findViewById(R.id.progressCenter);
        waitFor(() -> progress.getDisplayedChild() == 1);
        return gallery;
    }

    private PhotoViewerActivity openViewer(List<String> images, int index) {
        Intent intent = new Intent(app, PhotoViewerActivity.class).putExtra("index", index)
                .putStringArrayListExtra("images", new ArrayList<>(images));
        return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
    }

    private static String count(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.textCount)).getText().toString();
    }

    @Test
    public void listsPicturesOfAppFolderOrSaysNone() throws Exception {
        GalleryViewActivity empty = openGallery();
        GridView grid = empty.findViewById(R.id.gridVphoto);
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(empty.findViewById(R.id.textEmpty).isShown());

        writeCreations();
        GalleryViewActivity gallery = openGallery();
        grid = gallery.findViewById(R.id.gridVphoto);
        assertEquals(3, grid.getAdapter().getCount());
        assertFalse(gallery.findViewById(R.id.textEmpty).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.image);
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void tapViewsAndLongPressDeletesOrShares() throws Exception {
        writeCreations();
        GalleryViewActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gridVphoto);
        shadowOf(Looper.getMainLooper()).idle();

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = nextStarted(gallery);
        assertEquals(PhotoViewerActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("index", -1));
        String second = view.getStringArrayListExtra("images").get(1);

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Delete", options.getItems()[1].toString());
        options.clickOnItem(2);
        Intent send = nextStarted(gallery).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(AUTHORITY, stream.getAuthority());
        assertNotNull(app.getContentResolver().openInputStream(stream));

        options.clickOnItem(1);
        assertFalse(new File(second).exists());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(3, folder().list().length);
    }

    @Test
    public void newClosesGalleryAndOpensEditorOnlyWithExtras() throws Exception {
        GalleryViewActivity gallery = openGallery();
        gallery.onNew(null);
        assertTrue(gallery.isFinishing());
        assertEquals(CaptureActivity.class.getName(), nextStarted(gallery).getComponent().getClassName());

        GalleryViewActivity plain = Robolectric.buildActivity(GalleryViewActivity.class).setup().get();
        plain.onNew(null);
        assertTrue(plain.isFinishing());
        assertEquals(null, nextStarted(plain));
    }

    @Test
    public void viewerCountsAndWrapsPages() throws Exception {
        PhotoViewerActivity viewer = openViewer(writeCreations(), 1);
        assertEquals("2/3", count(viewer));
        viewer.findViewById(R.id.imgNext).performClick();
        assertEquals("3/3", count(viewer));
        viewer.findViewById(R.id.imgNext).performClick();
        assertEquals("1/3", count(viewer));
        viewer.findViewById(R.id.imgPrev).performClick();
        assertEquals("3/3", count(viewer));
    }

    private static float[] matrix(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void pinchZoomsAndZoomedPicturePansBeforePageTurns() throws Exception {
        PhotoViewerActivity viewer = openViewer(writeCreations(), 0);
        ExtendedViewPager pager = viewer.findViewById(R.id.pager);
        TouchImageView image = pager.getChildAt(0).findViewById(R.id.imgZoomView);
        waitFor(() -> image.getDrawable() != null);
        float fitted = matrix(image)[Matrix.MSCALE_X];
        assertFalse(image.canScrollHorizontally(1));

        // Fingers spread from 120 to 300 px apart.
        touch(pager, MotionEvent.ACTION_DOWN, 100, 235);
        touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 235, 220, 235);
        for (int step = 1; step <= 5; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(pager, MotionEvent.ACTION_MOVE, 100 - 18 * step, 235, 220 + 18 * step, 235);
        }
        touch(pager, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 235, 310, 235);
        touch(pager, MotionEvent.ACTION_UP, 10, 235);
        assertTrue(matrix(image)[Matrix.MSCALE_X] > fitted * 1.2f);
        assertTrue(image.canScrollHorizontally(1));

        // A drag to the left pans the zoomed picture and keeps the page.
        float before = matrix(image)[Matrix.MTRANS_X];
        touch(pager, MotionEvent.ACTION_DOWN, 200, 235);
        for (int x = 180; x >= 120; x -= 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(pager, MotionEvent.ACTION_MOVE, x, 235);
        }
        touch(pager, MotionEvent.ACTION_UP, 120, 235);
        assertTrue(matrix(image)[Matrix.MTRANS_X] < before - 30);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void tapTogglesBarsWhichAlsoHideByThemselves() throws Exception {
        PhotoViewerActivity viewer = openViewer(writeCreations(), 0);
        View top = viewer.findViewById(R.id.relFullViewTop);
        ViewSwitcher bottom = viewer.findViewById(R.id.linFullViewBottom);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 235, 0);
        viewer.onSingleTapConfirmed(tap);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(0, bottom.getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(1, bottom.getDisplayedChild());

        viewer.onSingleTapConfirmed(tap);
        viewer.onSingleTapConfirmed(tap);
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void viewerSharesShownPictureAndBackCloses() throws Exception {
        List<String> images = writeCreations();
        PhotoViewerActivity viewer = openViewer(images, 0);
        viewer.findViewById(R.id.imgNext).performClick();
        viewer.onShare(null);
        Intent send = nextStarted(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(images.get(1)).getName()));
        viewer.onBack(null);
        assertTrue(viewer.isFinishing());
    }
}
