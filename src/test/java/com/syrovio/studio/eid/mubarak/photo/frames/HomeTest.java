/*
 * Robolectric tests for the home screen. Each test builds HomeActivity with start(), clicks one of
 * its buttons or answers one of its dialogs, then checks the next intent it started, the dialog it
 * showed, the preferences it wrote or the lines it logged. Agreement and launch counts live in the
 * app's "pref" and "rating" preferences, which stay in place across starts within a test. That is
 * why most tests call agree() before start(), so the privacy dialog stays out of the way.
 */
package com.syrovio.studio.eid.mubarak.photo.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.example.photoframe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume with a plain launch intent. Each
     * call gives a fresh instance that reads the same shared preferences.
     */
    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Returns null when no dialog has been shown since the last reset. The cast assumes the home
     * screen only shows AlertDialogs.
     */
    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void agree() {
        // Sets the flag the privacy dialog's positive button sets. commit() writes synchronously,
        // so the next start() already sees it.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("agree_checked", true).commit();
    }

    @Test
    public void startShowsHomeAndPrivacyDialogUntilAgreed() {
        HomeActivity home = start();
        // Every home button must be visible even while the privacy dialog covers the screen on a
        // first start.
        for (int id : new int[]{R.id.btnCamera, R.id.btnGallery, R.id.btnFolder, R.id.btnShareApp, R.id.btnPrivacy, R.id.btnFb}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // Both ad calls happen on a first start, before the user has agreed; the splash is asked
        // for with the GLOOMY theme.
        assertTrue(logged("StartAppSDK.init YOUR_AD_APP_ID"));
        assertTrue(logged("showSplash GLOOMY"));

        AlertDialog policy = latestDialog();
        assertTrue(policy.isShowing());
        // The first child of the dialog's custom view holds the policy text; only one phrase in it
        // is checked.
        TextView text = (TextView) ((android.view.ViewGroup) shadowOf(policy).getView()).getChildAt(0);
        assertTrue(text.getText().toString().contains("not uploaded"));
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("agree_checked", false));

        // Clears the recorded dialogs, so the null below shows that a start with the flag set
        // opens no dialog.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitOnPrivacyDialogClosesHome() {
        HomeActivity home = start();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exit must finish the activity and leave the agreement flag unset.
        assertTrue(home.isFinishing());
        assertFalse(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("agree_checked", false));
    }

    @Test
    public void rateDialogFollowsLaunchCountAndTimeRules() {
        agree();
        // Starts 1 to 5 show no rating dialog and leave a count of 5, so each start adds one. The
        // key is read as the activity spells it. The sixth start then prompts.
        for (int i = 1; i <= 5; i++) {
            start();
            assertNull("start " + i, ShadowAlertDialog.getLatestAlertDialog());
        }
        assertEquals(5, app.getSharedPreferences("rating", Context.MODE_PRIVATE).getInt("lauchCount", 0));
        start();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Rate "));

        // More than 12 hours since the last start: no prompt inside the cycle...
        long dayAgo = System.currentTimeMillis() / 1000 - 86400;
        // The stored time is in seconds, so dayAgo is 86400 seconds before now, well past a
        // 12-hour gap.
        app.getSharedPreferences("rating", Context.MODE_PRIVATE).edit().putLong("time", dayAgo).commit();
        // Without this reset, the dialog from the sixth start would still count as the latest one.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // ...but the 14th start of each cycle of 15 prompts whatever the gap.
        app.getSharedPreferences("rating", Context.MODE_PRIVATE).edit().putInt("lauchCount", 13).putLong("time", dayAgo).commit();
        // With the count set to 13 and one added per start, this start counts as the 14th.
        start();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cameraPhotoOpensEditorOnThatFile() throws Exception {
        agree();
        HomeActivity home = start();
        home.findViewById(R.id.btnCamera).performClick();
        // The click must start image capture with an output uri from the app's own file provider
        // authority.
        Intent camera = nextStarted(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syrovio.studio.eid.mubarak.photo.frames.fileprovider", output.getAuthority());
        // The camera writes its picture through the uri it was given.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // One byte is written so the length check below proves the editor got the very file
            // the camera wrote.
            out.write(new byte[]{1});
        }

        // The result carries no data, so the activity has to find the photo through the uri it
        // kept itself.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = nextStarted(home);
        assertEquals(CaptureActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is given a file uri for the photo, not the content uri the camera wrote
        // through.
        assertEquals("file", editor.getData().getScheme());
        assertEquals(1, new File(editor.getData().getPath()).length());

        // The home screen may be rebuilt while the camera is open; the photo still opens.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The controller is kept so recreate() can destroy and rebuild the activity between the
        // click and the result.
        controller.get().findViewById(R.id.btnCamera).performClick();
        camera = nextStarted(controller.get());
        home = controller.recreate().get();
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        editor = nextStarted(home);
        assertEquals(CaptureActivity.class.getName(), editor.getComponent().getClassName());
        // Matching last segments show the photo's file name survived the rebuild.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), editor.getData().getLastPathSegment());
    }

    @Test
    public void galleryPickOpensEditorAndCancelSaysSo() {
        agree();
        HomeActivity home = start();
        home.findViewById(R.id.btnGallery).performClick();
        // The button starts a chooser wrapping a pick for any image type.
        Intent chooser = nextStarted(home);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK with a data uri must reach the editor unchanged.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = nextStarted(home);
        assertEquals(CaptureActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getData());

        home.findViewById(R.id.btnGallery).performClick();
        // A cancelled pick shows a toast and starts nothing more, so the next queued intent is
        // null.
        shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_CANCELED, null);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
    }

    @Test
    public void myCreationsOpensGallery() {
        agree();
        HomeActivity home = start();
        home.findViewById(R.id.btnFolder).performClick();
        Intent gallery = nextStarted(home);
        assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery must be opened with "direct" set to true.
        assertTrue(gallery.getBooleanExtra("direct", false));
    }

    @Test
    public void shareAppOffersNameAndStoreLink() {
        agree();
        HomeActivity home = start();
        home.findViewById(R.id.btnShareApp).performClick();
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(home.getString(R.string.app_name)));
        // The shared text must hold both the app name and the store page for this package.
        assertTrue(text.contains("play.google.com/store/apps/details?id=com.syrovio.studio.eid.mubarak.photo.frames"));
    }

    @Test
    public void privacyAndSocialPagesOpen() {
        agree();
        HomeActivity home = start();
        home.findViewById(R.id.btnPrivacy).performClick();
        // Each button must start an intent whose data is its page's uri.
        assertEquals(Uri.parse("https://privacy.example/home"), nextStarted(home).getData());
        home.findViewById(R.id.btnFb).performClick();
        assertEquals(Uri.parse("https://social.example/photoframes"), nextStarted(home).getData());
    }

    @Test
    public void backFromEditorRequestsAnAd() {
        agree();
        HomeActivity home = start();
        home.findViewById(R.id.btnFolder).performClick();
        Intent gallery = nextStarted(home);
        // No ad is requested before a result comes back; either ad library's call is accepted.
        assertFalse(logged("showAd") || logged("showInterstitial"));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        // Any result from the started screen, even a cancelled one, must request an ad.
        assertTrue(logged("showAd") || logged("showInterstitial"));
    }
}
