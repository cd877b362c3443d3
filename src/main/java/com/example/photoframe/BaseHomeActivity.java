/*
 * Runs the home screen, where the user takes a photo with the camera, picks one from the gallery
 * or opens a folder screen, then passes the chosen image to an editor intent. The subclass
 * supplies the ad id, the folder intent and the editor intent. On API Q and below, every action
 * first checks the storage permission and sends a denial to requestPermission instead. The camera
 * output path lives in cameraFileName, which outlives recreation through the instance state and is
 * read back when the camera returns. onActivityResult routes results by request code, and any code
 * it does not recognise ends in showAds.
 */
package com.example.photoframe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.photoframe.utils.AppFactory;
import com.example.photoframe.utils.CommonUtils;
import com.startapp.sdk.ads.splash.SplashConfig;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.File;
import java.util.List;

public abstract class BaseHomeActivity extends BaseActivity {
	/**
	 * Absolute path of the temp file handed to the camera. It stays null until the first camera
	 * launch, and onActivityResult checks it before taking the camera branch.
	 */
	private String cameraFileName;
	/**
	 * Request codes that onActivityResult branches on. Results for any other code, including 3
	 * from the editor and 12 from the folder screen or settings, fall through to showAds.
	 */
	public final int GALLERY_PHOTO = 11;
	public final int CAMERA_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SplashConfig config = SplashConfig.getDefaultSplashConfig();
		config.setTheme(SplashConfig.Theme.GLOOMY);
		// The StartApp SDK is initialised with the subclass's id before super.onCreate and before
		// showSplash uses the config built above.
		StartAppSDK.init(this, getAdId(), false);
		super.onCreate(savedInstanceState);
		// Restores the camera path when the activity is rebuilt while the camera app was in front.
		if (savedInstanceState != null) {
			cameraFileName = savedInstanceState.getString("cameraFileName");
		}
		StartAppAd.showSplash(this, savedInstanceState, config);
		setContentView(R.layout.activity_home);
		// Shows the privacy dialog only until the user has agreed once.
		Welcome.init(this);
	}

	public abstract String getAdId();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; the path comes back with the rebuilt one.
		outState.putString("cameraFileName", cameraFileName);
	}

	@Override
	protected void onDestroy() {
		AppFactory.destroy();
		super.onDestroy();
	}

	private void showMessage(String string) {
		Toast.makeText(BaseHomeActivity.this, string, Toast.LENGTH_LONG).show();
	}

	public void onPrivacyClick(View view) {
		// If nothing can open the link, the exception is swallowed and the click does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://privacy.example/home"));
			startActivity(intent);
		} catch (Exception e) {

		}
	}

	public void choiceAvatarFromCamera() {
		try {
			// Without mounted external storage the camera is not launched and only a toast is
			// shown.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showMessage("No storage found");
				return;
			}
			Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = CommonUtils.getTempOutputMediaFile(BaseHomeActivity.this);
			// The path is kept, with the instance state, because the camera writes to EXTRA_OUTPUT
			// and returns no data; onActivityResult rebuilds the file from this field.
			cameraFileName = file.getAbsolutePath();
			Log.e("PATH", file.getAbsolutePath());
			// On M and later the camera receives a content URI from the FileProvider with
			// authority applicationId + ".fileprovider". Older versions receive a plain file URI.
			// Any exception thrown here is printed by the catch below, and then no camera opens.
			photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this,BuildConfig.APPLICATION_ID + ".fileprovider", file) : Uri.fromFile(file));
			startActivityForResult(photoPickerIntent, CAMERA_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		CommonUtils.launchedApp(BaseHomeActivity.this);
	}

	public void onFbClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("fb://page/100000000000001"));
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Fall back to the web page when no app handles the fb:// link
		if (list.size() == 0) {
			intent.setData(Uri.parse("https://social.example/photoframes"));
		}
		startActivity(intent);

	}

	/**
	 * Acts only on API M to Q. The first call asks for the permission directly and sets the
	 * checked_perm preference. Later calls ask again only when the system says a rationale
	 * applies. Otherwise, which after an earlier request usually means the user chose not to be
	 * asked again, a dialog offers the app's settings page.
	 */
	public void requestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if (!PreferenceManager.getDefaultSharedPreferences(BaseHomeActivity.this).getBoolean("checked_perm", false)) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2333);
				// commit writes synchronously, so the flag is already stored if the activity is
				// killed right after the request.
				PreferenceManager.getDefaultSharedPreferences(BaseHomeActivity.this)
						.edit().putBoolean("checked_perm", true).commit();
			} else {
				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(BaseHomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (showRationale) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2333);
				} else {
					new AlertDialog.Builder(this)
							.setTitle("Need Storage Permission!!")
							.setMessage(
									"Need Storage permission to save photo on device,Proceed to allow Permission from Settings.")
							.setPositiveButton("Allow",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												Intent intent = new Intent();
												intent.setAction(
														Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
												Uri uri = Uri
														.fromParts(
																"package",
																getPackageName(),
																null);
												intent.setData(uri);
												// Code 12 brings the return from settings into
												// onActivityResult's final branch, which calls
												// showAds.
												startActivityForResult(
														intent, 12);
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				}
			}
		}
	}

	public void onCameraClick(View view) {
		// Above Q the permission is not checked and the camera opens at once. At or below Q, a
		// missing permission only triggers requestPermission, so the user has to tap again after
		// granting it.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(BaseHomeActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermission();
			} else {
				choiceAvatarFromCamera();
			}
		} else {
			choiceAvatarFromCamera();
		}

	}

	public void onGalleryClick(View view) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(BaseHomeActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermission();
			} else {
				try {
					Intent galleryintent = new Intent();
					galleryintent.setType("image/*");
					galleryintent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(galleryintent,
							"Select Picture"), GALLERY_PHOTO);
				} catch (Exception e) {
				}
			}
		} else {
			try {
				Intent galleryintent = new Intent();
				galleryintent.setType("image/*");
				galleryintent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(galleryintent,
						"Select Picture"), GALLERY_PHOTO);
			} catch (Exception e) {
			}
		}
	}

	public void onFolderClick(View view) {
		// Opens the subclass's gallery screen with "direct" set to true. Its result comes back as
		// code 12 and so ends in showAds.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(BaseHomeActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermission();
			} else {
				Intent intent = getGalleryIntent();
				intent.putExtra("direct", true);
				startActivityForResult(intent, 12);
			}
		} else {
			Intent intent = getGalleryIntent();
			intent.putExtra("direct", true);
			startActivityForResult(intent, 12);
		}
	}

	protected abstract Intent getGalleryIntent();

	public void onShareAppClick(View view) {
		shareApps();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch needs a stored path. For example, a camera result with a null
		// cameraFileName matches neither branch and reaches showAds. A cancelled camera does
		// nothing.
		if (requestCode == CAMERA_PHOTO && cameraFileName != null) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					Intent intent = getCaptureIntent();
					// The editor gets a file URI for the path the camera wrote to, never the
					// camera's own result data.
					intent.setData(Uri.fromFile(new File(cameraFileName)));
					startActivityForResult(intent, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == GALLERY_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					Intent intent = getCaptureIntent();
					// The picker returns a content URI in data. A null data throws here, and the
					// catch only prints it.
					intent.setData(data.getData());
					startActivityForResult(intent, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Canceled",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Oops!! Failed to pick Image", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// Catches every other request code: the editor (3), the folder screen or settings
			// (12), and a camera result that arrives without a stored path.
			showAds();
		}
	}

	/**
	 * Supplies the editor activity's intent; the base class sets its data to the chosen image and
	 * starts it with request code 3.
	 */
	protected abstract Intent getCaptureIntent();
}
