package com.syrovio.studio.eid.mubarak.photo.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.example.photoframe.R;
import com.example.photoframe.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTest {
    private static final int PHOTO = Color.rgb(30, 90, 200);
    private static final int FRAME1 = Color.rgb(255, 193, 7), FRAME2 = Color.rgb(46, 125, 50), FRAME3 = Color.rgb(173, 20, 87);

    private File photo(String name, int color) throws Exception {
        return writePicture(new File(app.getCacheDir(), name), color, 200, 300);
    }

    private CaptureActivity open(Uri uri) {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).setData(uri));
        return controller.setup().get();
    }

    /** What the saved part of the screen shows now. */
    private static Bitmap screen(Activity editor) {
        View frame = editor.findViewById(R.id.main_frame);
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColor(int expected, int actual) {
        assertEquals(Integer.toHexString(expected), Integer.toHexString(actual | 0xff000000));
        assertEquals(0xff, Color.alpha(actual));
    }

    /** Waits for the overlay to show the frame of the given border colour. */
    private static void assertFrame(Activity editor, int color) throws InterruptedException {
        ImageView overlay = editor.findViewById(R.id.view);
        waitFor(() -> ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(2, 2) == color);
    }

    private static View photoView(Activity editor) {
        return ((ViewGroup) editor.findViewById(R.id.main_preview)).getChildAt(0);
    }

    @Test
    public void opensPhotoCentredUnderSeeThroughFirstFrame() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        assertFalse(editor.isFinishing());
        assertEquals(0.5f, editor.findViewById(R.id.view).getAlpha(), 0.001f);
        Bitmap shown = screen(editor);
        assertColor(PHOTO, centre(shown));
        // 200 px wide photo centred on a 320 px screen: columns 60 to 259.
        assertTrue(Color.blue(shown.getPixel(50, shown.getHeight() / 2)) < 100);
        assertTrue(Color.blue(shown.getPixel(70, shown.getHeight() / 2)) > 150);

        Uri picked = FileProvider.getUriForFile(app, "com.syrovio.studio.eid.mubarak.photo.frames.fileprovider", photo("picked.png", PHOTO));
        assertFalse(open(picked).isFinishing());
    }

    @Test
    public void closesWithoutReadablePhoto() throws Exception {
        assertTrue(open(null).isFinishing());
        assertTrue(open(Uri.fromFile(new File(app.getCacheDir(), "missing.png"))).isFinishing());
        File notAPicture = new File(app.getCacheDir(), "notes.png");
        java.nio.file.Files.write(notAPicture.toPath(), "text".getBytes());
        assertTrue(open(Uri.fromFile(notAPicture)).isFinishing());
    }

    @Test
    public void oneFingerMovesAndTwoFingersZoomAndRotate() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        View photo = photoView(editor);
        // Left of the photo (columns 60 to 259) is empty before the drag and covered after a 50 px
        // drag to the left.
        assertTrue(Color.blue(screen(editor).getPixel(40, 235)) < 100);
        touch(photo, MotionEvent.ACTION_DOWN, 160, 235);
        assertEquals(0.5f, editor.findViewById(R.id.view).getAlpha(), 0.001f);
        touch(photo, MotionEvent.ACTION_MOVE, 110, 235);
        touch(photo, MotionEvent.ACTION_UP, 110, 235);
        assertEquals(1f, editor.findViewById(R.id.view).getAlpha(), 0.001f);
        assertTrue(Color.blue(screen(editor).getPixel(40, 235)) > 150);
        assertTrue(Color.blue(screen(editor).getPixel(100, 50)) < 100);

        // Two fingers spread from 40 to 60 px apart: the photo grows by half about their midpoint.
        touch(photo, MotionEvent.ACTION_DOWN, 140, 235);
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 235, 180, 235);
        touch(photo, MotionEvent.ACTION_MOVE, 130, 235, 190, 235);
        assertTrue(Color.blue(screen(editor).getPixel(100, 50)) > 150);
        assertTrue(Color.blue(screen(editor).getPixel(280, 235)) < 100);
        assertTrue(Color.blue(screen(editor).getPixel(160, 400)) > 150);
        // A quarter turn of the fingers turns the tall photo to lie across the screen.
        touch(photo, MotionEvent.ACTION_MOVE, 160, 205, 160, 265);
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 205, 160, 265);
        touch(photo, MotionEvent.ACTION_UP, 160, 205);
        assertTrue(Color.blue(screen(editor).getPixel(280, 235)) > 150);
        assertTrue(Color.blue(screen(editor).getPixel(160, 400)) < 100);
    }

    @Test
    public void framesStepAndWrapBothWays() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        assertFrame(editor, FRAME1);
        editor.onLeft(null);
        assertFrame(editor, FRAME3);
        editor.onRight(null);
        assertFrame(editor, FRAME1);
        editor.onRight(null);
        assertFrame(editor, FRAME2);
        editor.onRight(null);
        editor.onRight(null);
        assertFrame(editor, FRAME1);
    }

    @Test
    public void saveWritesFrameOverPhotoIntoAppFolder() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        ViewSwitcher controls = editor.findViewById(R.id.viewSwitcherState);
        editor.onSave(null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        editor.onCapture(null);
        assertEquals(1, controls.getDisplayedChild());

        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            editor.onSave(null);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            File saved = new File(ShadowToast.getTextOfLatestToast().substring("Picture saved at ".length()));
            assertEquals(CommonUtils.getOutputMediaFile(app).getParent(), saved.getParent());
            assertTrue(saved.getName().endsWith(".png"));
            Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
            assertColor(FRAME1, picture.getPixel(3, picture.getHeight() / 2));
            assertColor(PHOTO, centre(picture));
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && saved.getPath().equals(b.getData().getPath())));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null || logged("showAd") || logged("showInterstitial"));
            assertTrue(saved.delete());
            // A save is ignored while the last one's thread still runs.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getName().endsWith("$SaveThread")));
        }
    }

    @Test
    public void saveWithoutAppFolderEndsWithoutSayingSaved() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        editor.onCapture(null);
        File folder = CommonUtils.getOutputMediaFile(app).getParentFile();
        // A file in the place of the app folder's parent: the app folder can't be made at all.
        Files.walk(folder.getParentFile().toPath()).sorted(Comparator.reverseOrder())
                .forEach(f -> f.toFile().delete());
        assertTrue(folder.getParentFile().createNewFile());
        editor.onSave(null);
        Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesAndOffersThePicture() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        editor.onShare(null);
        assertEquals(null, nextStarted(editor));
        editor.onCapture(null);
        editor.onShare(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String path = ShadowToast.getTextOfLatestToast().substring("Picture saved at ".length());
        Intent send = nextStarted(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(path, stream.getPath());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void newPhotoAsksThenResetsToFirstFrame() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        editor.onRight(null);
        assertFrame(editor, FRAME2);
        editor.onGallery(null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = nextStarted(editor);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        int green = Color.rgb(20, 200, 60);
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("new.png", green))));
        assertFrame(editor, FRAME1);
        assertColor(green, centre(screen(editor)));
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.main_preview)).getChildCount());
    }

    @Test
    public void backLeavesSaveThenAsksBeforeExit() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        ViewSwitcher controls = editor.findViewById(R.id.viewSwitcherState);
        editor.onCapture(null);
        assertFalse(photoView(editor).isFocusable());
        editor.onBack(null);
        assertEquals(0, controls.getDisplayedChild());
        assertTrue(photoView(editor).isFocusable());
        assertFalse(editor.isFinishing());

        editor.onBack(null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void folderOpensGalleryAndRateOpensStorePage() throws Exception {
        CaptureActivity editor = open(Uri.fromFile(photo("camera.png", PHOTO)));
        editor.onFolder(null);
        assertEquals(GalleryViewActivity.class.getName(), nextStarted(editor).getComponent().getClassName());
        editor.onRate(null);
        assertEquals(Uri.parse("market://details?id=com.syrovio.studio.eid.mubarak.photo.frames"), nextStarted(editor).getData());
    }
}
