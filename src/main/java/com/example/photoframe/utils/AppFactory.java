/*
 * Holds one shared instance tied to an Activity that sets up the AppBrain and StartApp ad SDKs,
 * and offers static helpers for interstitial ads, rating the app, the developer's store page and
 * sharing. getInstance must run first, because every static helper returns without effect while
 * the shared instance or its activity is null, and destroy clears both. getNewInstance builds an
 * extra instance that also sets up ads but is not stored, so the static helpers never use it.
 */
package com.example.photoframe.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.appbrain.AppBrain;
import com.example.photoframe.R;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Random;

public class AppFactory {
	/**
	 * Created and preloaded in initAds; showStartApp builds a new one when this has been cleared
	 * to null.
	 */
	private StartAppAd startAppAd;
	
	private final static String _developerName = "Demo Apps";
	private static final Random rand = new Random();
	private static AppFactory _instance;
	private Activity _activity;

	private AppFactory(Activity a) {
		_activity = a;
		initAds();
	}

	private void initAds() {
		AppBrain.init(_activity);

		 startAppAd = new StartAppAd(_activity);
   	 	 startAppAd.loadAd();
	}

	/**
	 * Only the first call's activity is kept; later calls return the same instance even when
	 * passed a different activity.
	 */
	public static AppFactory getInstance(Activity a) {

		if (_instance == null) {

			_instance = new AppFactory(a);
		}
		return _instance;
	}

	public static AppFactory getNewInstance(Activity a) {
		return new AppFactory(a);
	}

	/**
	 * When no instance exists, the catch absorbs the resulting exception, so calling destroy twice
	 * has no effect.
	 */
	public static void destroy() {
		try {
			_instance._activity = null;
			_instance.startAppAd = null;
			_instance = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Clears this object's references without removing it as the shared instance; if it is the
	 * shared one, the static helpers then return early because its activity is null.
	 */
	public void destroyInstance() {
		try {
			_activity = null;
			startAppAd = null;
		} catch (Exception e) {

		}
	}

	public static void showMoreApps() {
		if(_instance== null || _instance._activity== null){
			return ;
		}
		
		// Values 0 and 3 pick StartApp and values 1 and 2 pick AppBrain, so each network gets
		// about half of the calls.
		int num = rand.nextInt(4);

		if (num == 0) {
			_instance.showStartApp();
		} else if (num == 1) {
			AppBrain.getAds().showInterstitial(_instance._activity);
		}else if (num == 2) {
			AppBrain.getAds().showInterstitial(_instance._activity);
		} else {
			
			_instance.showStartApp();
		}
	}
	
	
	/**
	 * When the ad was cleared, this call only creates and preloads a new one and shows no StartApp
	 * ad; otherwise it shows the loaded ad and at once preloads the next one for a later call.
	 */
	private void showStartApp(){
		if(startAppAd==null){
			 startAppAd = new StartAppAd(_activity);
	   	 	 startAppAd.loadAd();
	   	 	AppBrain.getAds().shouldShowInterstitial(_activity);
		}else{
			startAppAd.showAd();
			startAppAd.loadAd();
		
		}
	}
	
	
	public static void rateUs(){
		if(_instance== null || _instance._activity== null){
			return ;
		}
		
		// The market scheme opens the Play Store app; when no activity handles it, startActivity
		// throws and the web URL is tried instead.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ _instance._activity.getPackageName()));
			_instance._activity.startActivity(i);
		} catch (Exception e) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ _instance._activity.getPackageName()));
			_instance._activity.startActivity(i);
		}
		
		
	}
	
	public static void moreOur(){
		if(_instance== null || _instance._activity== null){
			return ;
		}
		
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
					+ _developerName));
			_instance._activity.startActivity(i);
		} catch (Exception e) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + _developerName));
			_instance._activity.startActivity(i);
		}
		
	}

	
	public static void shareApps(){
		if(_instance== null || _instance._activity== null){
			return ;
		}
		
		try {

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Try This Awesome " + _instance._activity.getString(R.string.app_name));
			i.putExtra(
					Intent.EXTRA_TEXT,
					"Hey Check out this awesome  " + _instance._activity.getString(R.string.app_name)
							+ "app \n" + "Now available on Google play store,"
							+ "You can also download it from " + "\""
							+ "https://play.google.com/store/apps/details?id="
							+ _instance._activity.getPackageName() + "\" \\n ");
			// Request code 200 is the same one CommonUtils.onSharePicture uses.
			_instance._activity.startActivityForResult(Intent.createChooser(i, "Share via"), 200);
		} catch (Exception e) {

		}

		
	}
	
}
