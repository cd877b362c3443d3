/*
 * Collects static helpers for naming, scanning and sharing image files and for asking the user to
 * rate the app. File helpers choose a directory by API level: before Android Q a folder under the
 * shared external storage root, from Q on app-specific directories, with names built from a
 * timestamp precise to the second. onSharePicture builds a chooser through getSharePictureIntent,
 * which uses a FileProvider URI from Android N on. launchedApp keeps a launch counter and
 * last-launch time in the "rating" preferences and from them decides whether showRateDialog picks
 * one of four text sets and shows the dialog on the UI thread.
 */
package com.example.photoframe.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.example.photoframe.BuildConfig;
import com.example.photoframe.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CommonUtils {

	/**
	 * A null path is ignored; a null intent means building the share URI failed, so nothing is
	 * started.
	 */
	public static void onSharePicture(Activity context, String imagePath) {

		if (imagePath == null) {
			return;
		}

		Log.e("path", imagePath);
		final Intent intent = getSharePictureIntent(context, imagePath);
		if (intent != null)
			context.startActivityForResult(intent, 200);
	}
	
	/**
	 * Asks the media scanner to index the file so it shows up in galleries; returns null if
	 * building the URI or sending the broadcast throws.
	 */
	public static final Uri scanMedia(Context context, String filename) {

		Uri uri = null;
		try {
			uri = Uri.fromFile(new File(filename));
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (Exception e) {
			return null;
		}

		return uri;
	}

	/**
	 * Returns null when the folder cannot be created; the file itself is not created, and because
	 * names follow IMG_yyyyMMdd_HHmmss.png, two calls within the same second return the same path.
	 */
	public static File getOutputMediaFile(Context context) {

		File mediaStorageDir = new File(getExternalStorageDirectory(context)
				+ "/" + context.getResources().getString(R.string.folder_name));
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("getOutputMediaFile", "failed to create directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.ENGLISH).format(new Date());

		return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
	}


	/**
	 * Unlike the other helpers, createTempFile creates the file on disk and adds a generated part
	 * after the trailing underscore, so names do not collide; the timestamp here uses the device
	 * locale.
	 */
	public static File createImageFile(Context context) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
	}

	/**
	 * Before Q this returns the shared storage root; from Q on it returns the app's own Pictures
	 * directory, creating it if needed, so folders built on it lie in different places depending
	 * on API level.
	 */
	public static String getExternalStorageDirectory(Context context) {
		String str = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			str = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			File fileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			str = fileDir.getAbsolutePath();
		}
		return str;
	}

	public static File getTempOutputMediaFile(Context context) {

		File mediaStorageDir = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

			mediaStorageDir = new File(Environment.getExternalStorageDirectory()
					+ "/" + context.getResources().getString(R.string.folder_name)+"/Temp");
		} else {
			// From Q on the external cache is preferred; the internal cache is used when it is
			// unavailable or cannot be created, and null is returned if that fails too.
			mediaStorageDir = context.getExternalCacheDir();
			if (mediaStorageDir == null) {
				mediaStorageDir = context.getCacheDir();
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						return null;
					}
				}
			} else if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					mediaStorageDir = context.getCacheDir();
					if (!mediaStorageDir.exists()) {
						if (!mediaStorageDir.mkdirs()) {
							return null;
						}
					}
				}
			}
		}

		// Needed for the pre-Q path, whose Temp folder is not created above.
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("getOutputMediaFile", "failed to create directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.ENGLISH).format(new Date());

		return new File(mediaStorageDir.getPath() + File.separator + "IMG_temp" + timeStamp + ".png");
	}

	private static Intent getSharePictureIntent(Context context, String imagePath) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		try {
			Uri imageUri;
			// From N on a file URI cannot be handed to other apps, so a content URI is requested
			// from the FileProvider registered under the application ID; getUriForFile throws for
			// paths outside its configured roots, which makes this method return null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imageUri = FileProvider.getUriForFile(
						context, BuildConfig.APPLICATION_ID + ".fileprovider",
						new File(imagePath));
			} else {
				imageUri = Uri.fromFile(new File(imagePath));
			}

			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
			share.putExtra(Intent.EXTRA_TEXT,
					"Hey!! Download this " + context.getString(R.string.app_name) + " & Decorate picture " +
							"with beautiful frames, " +
							"Download it " +
							"from Play Store https://play.google.com/store/apps/details?id=com.example.photoframe");
			// Lets the receiving app read the content URI without holding storage permission
			// itself.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			return Intent.createChooser(share, "Share using..");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * When external storage is not mounted, shows a dialog that cannot be cancelled and whose OK
	 * button finishes the activity; the dialog is built on the caller's thread and shown on the UI
	 * thread.
	 */
	public static void checkStorageState(final Activity a) {

		if (!isStorageAvailable()) {

			final AlertDialog.Builder alBuilder = new AlertDialog.Builder(a);
			alBuilder.setMessage("No storage availabe!!");
			alBuilder.setCancelable(false);
			alBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							a.finish();
						}
					});

			a.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					alBuilder.create().show();
				}
			});
		}
	}

	/**
	 * Any exception from the state query counts as not mounted.
	 */
	private static boolean isStorageAvailable() {

		boolean isMounted = false;

		try {
			isMounted = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
		}

		return isMounted;
	}

	/**
	 * Each rate array holds the message format, the positive label, the negative label and the
	 * neutral label, in that order.
	 */
	private static String[] rate0 = {
			"If you like %s, Please take a moment to rate it."
					+ "Thanks for your support", "Rate", "Send Feedback",
			"Close" };

	private static String[] rate1 = {
			"If you like %s, Please take a moment to rate it. We would greatly appreciate it",
			"Yes", "", "Ask me later" };

	private static String[] rate2 = {
			"How is your experiece on using %s app", "I Like", "Not much",
			"Ask me later" };

	private static String[] rate3 = {
			"If you like %s, Please take a moment to rate it."
					+ "Thanks for your support", "Rate", "", "Close" };

	public static void launchedApp(Activity a) {
		if (a == null) {
			return;
		}

		SharedPreferences pref = a.getSharedPreferences("rating", Context.MODE_PRIVATE);
		int count = pref.getInt("lauchCount", 0);
		// On the first launch the stored time defaults to now, so the gap works out to zero.
		long lastLaunchTime = pref.getLong("time", System.currentTimeMillis() / 1000);
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("time", System.currentTimeMillis() / 1000);
		++count;
		edit.putInt("lauchCount", count);
		// commit writes synchronously, so the new count and time are stored even when the method
		// returns early below.
		edit.commit();

		// Example: a count of 8 gives cycle 8, so a last launch 13 hours ago returns with no
		// dialog while one an hour ago falls through; counts 14 and 15 give cycles 14 and 0, which
		// skip the gap check, and counts up to 5 never show the dialog.
		int cycle = count % 15;

		if (cycle > 0 && cycle < 14) {
			long timeGap = System.currentTimeMillis() / 1000 - lastLaunchTime;

			if (timeGap > 43200L)//12 hours
			{
				return;
			}
		}

		if(count > 5){
			showRateDialog(a);
		}
	}

	/**
	 * Shows the dialog on about one call in six, only when nextInt(6) is 3, and reports whether it
	 * did; a null activity returns true without showing anything.
	 */
	public static boolean shouldShowRateDialog(final Activity a) {
		if (a == null) {
			return true;
		}

		Random rand = new Random();
		int n = rand.nextInt(6);
		if (n == 3) {
			showRateDialog(a);
			return true;
		}

		return false;
	}

	private static void showRateDialog(final Activity a) {
		final String appName = a.getString(R.string.app_name);
		Random rand = new Random();
		// n picks rate0 to rate3 with equal chance, and the %s in the chosen message is replaced
		// by the app name.
		int n = rand.nextInt(4);
		String[] strs = rate0;

		if (n == 1) {
			strs = rate1;
		} else if (n == 2) {
			strs = rate2;
		} else if (n == 3) {
			strs = rate3;
		}

		String str = String.format(strs[0], appName);

		AlertDialog.Builder alBuilder = new AlertDialog.Builder(a);
		alBuilder.setTitle("Rate " + appName);
		alBuilder.setMessage(str);
		alBuilder.setCancelable(true);
		alBuilder.setPositiveButton(strs[1],
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
									+ a.getPackageName()));
							a.startActivity(i);
						} catch (Exception e) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
									+ a.getPackageName()));
							a.startActivity(i);
						}
					}
				});

		// rate1 and rate3 have an empty second label, so their dialogs have no negative button.
		if (strs[2].length() > 0) {
			alBuilder.setNegativeButton(strs[2],
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								// Opens an email composer with a prefilled subject; if no app can
								// handle it, the exception is ignored.
								Intent i = new Intent(Intent.ACTION_SEND);
								i.putExtra(Intent.EXTRA_EMAIL, "");
								i.setType("message/rfc822");
								i.putExtra(Intent.EXTRA_SUBJECT, "Suggestion for " + appName);
								a.startActivity(i);
							} catch (Exception e) {
							}
						}
					});
		}

		// With a null listener the neutral button only dismisses the dialog.
		alBuilder.setNeutralButton(strs[3], null);

		// Only showing is posted to the UI thread; the builder was filled on the caller's thread.
		a.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				alBuilder.create().show();
			}
		});
	}
}
