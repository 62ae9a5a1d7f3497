/*
 * Applies the saved preferences to activities: the language by rewriting the resource
 * configuration's locale, and the orientation by requesting a screen orientation. Branches are
 * chosen by the API level read once at class load. Activities call these before inflating their
 * layouts. It also picks which orientation-specific activity class to launch and opens the store
 * link.
 */
package com.norriren.hairclipperlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import java.util.Locale;

class AppSettings {
	public static final String PREFS_NAME = "settings";

	/**
	 * Also the language spinner positions; LANG_DEFAULT follows the system language, and a stored
	 * -1 means no explicit choice.
	 */
	public static final int LANG_ENGLISH = 1;
	public static final int LANG_SPANISH = 2;
	public static final int LANG_DEFAULT = 0;

	/**
	 * Also the orientation spinner positions, stored under "orient"; portrait is used when nothing
	 * is saved.
	 */
	public static final int ORIENT_LANDSCAPE = 2;
	public static final int ORIENT_PORTRAIT = 1;
	public static final int ORIENT_AUTO = 0;
	public static final int ORIENT_DEFAULT = ORIENT_PORTRAIT;

	/**
	 * Volume steps stored under "volume"; players divide by 20, so 20 is full volume and 1 is
	 * 0.05.
	 */
	public static final int VOLUME_DEFAULT = 20;
	public static final int VOLUME_MIN = 1;
	public static final int VOLUME_MAX = 20;
	
	/**
	 * Set once in the static initializer; the API-level branches here and in the activities
	 * compare against it.
	 */
	static final int sdkLevel;
	
	
	/**
	 * Returns the orientation actually locked, which is ORIENT_AUTO unless rotation is supported
	 * and the API level is 18 or more. For example, a saved landscape setting on API 16 requests
	 * sensor landscape but returns ORIENT_AUTO, so callers launch the default activity class.
	 */
	static int applyOrientation(final Activity activity, final SharedPreferences prefs) {
		final int orientation;
		int usedOrientation;
		
		orientation = prefs.getInt("orient", ORIENT_DEFAULT);
		usedOrientation = ORIENT_AUTO;
		
		if(isRotationSupported(activity)) {
			switch(orientation) {
				case ORIENT_AUTO:
					activity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED	// Automatic
					);
					usedOrientation = ORIENT_AUTO;
					break;
				case ORIENT_PORTRAIT:
					if(sdkLevel >= 18) {
						activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
						);
						usedOrientation = ORIENT_PORTRAIT;
					}
					else if(sdkLevel >= 9) {
						activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
						);
					}
					else {
						activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						);
					}
					break;
				case ORIENT_LANDSCAPE:
					if(sdkLevel >= 18) {
						activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
						);
						usedOrientation = ORIENT_LANDSCAPE;
					}
					else if(sdkLevel >= 9) {
						activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
						);
					}
					else {
						activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						);
					}
					break;
			}
		}
		
		return usedOrientation;
	}

	/* This method applies the saved language, keeping the title, and the saved orientation. */
	static void applySettings(final Activity activity, final SharedPreferences prefs) {
		applyLanguageSetting(activity, prefs, -1);
		applyOrientation(activity, prefs);
	}
	
	
	/* This method applies the saved language and, if given, resets the title. */
	static void applyLanguageSetting(final Activity activity, final SharedPreferences prefs, final int chgTitleToID) {
		final int lang;
		
		// From API 33 the language is handled through ApiCompat in the settings screen, so nothing
		// here runs.
		if(sdkLevel >= 33) return;
		
		lang = prefs.getInt("lang", -1);

		if(lang == LANG_SPANISH) {
			setLocale(activity, "es");

			if(chgTitleToID != -1) activity.setTitle(chgTitleToID);
		}
		else if(lang == LANG_ENGLISH) {
			setLocale(activity, "en");

			if(chgTitleToID != -1) activity.setTitle(chgTitleToID);
		}
		else if(lang == LANG_DEFAULT) {
			setLocale(activity, "");

			if(chgTitleToID != -1) activity.setTitle(chgTitleToID);

			// Stores -1 after following the system language once, so later calls find no explicit
			// choice and leave the locale and title alone.
			prefs.edit().putInt("lang", -1).commit();
		}
	}
	
	
	/* This method switches the resources to the given language; an empty
	 * string means the system default language. */
	static void setLocale(final Activity activity, final String lang) {
		final String defLang;
		final Resources res;
		final Configuration config;
		
		if(sdkLevel >= 33) return;
		
		defLang = Locale.getDefault().getLanguage();
		res = activity.getResources();
		config = res.getConfiguration();
		
		// Changes the configuration only when its language differs from the target. For an empty
		// lang the target is the default Locale's language, so with config "es" and default "en",
		// lang "" switches to "en".
		if(
			(
				!lang.equals("") && !config.locale.getLanguage().equals(lang)
			) ||
			(
				lang.equals("") && !config.locale.getLanguage().equals(defLang)
			)
		) {
			final Locale locale;
			
			if(lang.equals("")) locale = new Locale(defLang);
			else locale = new Locale(lang);
			
			if(sdkLevel >= 17) ApiCompat.setConfigurationLocale(config, locale);
			else config.locale = locale;
			
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}
	
	
	/* This method starts an activity based on the activity orientation and if
	 * a sensor can be used for automatic orienting. */
	static void startActivityByOrientation(
		final Context context,
		final Class defaultActivity,
		final Class portraitActivity,
		final Class landscapeActivity,
		final int orientation
	) {
		final Intent intent;
		
		// Any value other than portrait or landscape, including ORIENT_AUTO, opens the default
		// class.
		if(orientation == ORIENT_PORTRAIT) {
			intent = new Intent(context, portraitActivity);
			context.startActivity(intent);
		}
		else if(orientation == ORIENT_LANDSCAPE) {
			intent = new Intent(context, landscapeActivity);
			context.startActivity(intent);
		}
		else {
			// Used for ORIENT_AUTO
			intent = new Intent(context, defaultActivity);
			context.startActivity(intent);
		}
	}
	
	
	/**
	 * Rotation counts as supported when the device reports both screen orientations and, from API
	 * 8, an accelerometer; below API 13 and API 8 respectively those features are assumed present.
	 */
	static boolean isRotationSupported(final Context context) {
		return (
			hasPortraitAndLandscape(context) && (
				sdkLevel < 8 ||
				ApiCompat.hasSystemFeature(
					context.getPackageManager(),
					PackageManager.FEATURE_SENSOR_ACCELEROMETER
				)
			)
		);
	}
	
	
	static void openStoreLink(final Context context) {
		final Uri uri;
		final Intent intent;
		
		uri = Uri.parse(context.getString(R.string.storeLink));
		intent = new Intent(Intent.ACTION_VIEW, uri);
		
		// With no app able to view the store link, a short toast is shown instead of launching.
		if(intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, context.getString(R.string.linkError), Toast.LENGTH_SHORT).show();
		}
		else {
			context.startActivity(intent);
		}
	}
	
	
	private static boolean hasPortraitAndLandscape(final Context context) {
		return (
			sdkLevel < 13 || (ApiCompat.hasSystemFeature(context.getPackageManager(), PackageManager.FEATURE_SCREEN_PORTRAIT) &&
				ApiCompat.hasSystemFeature(context.getPackageManager(), PackageManager.FEATURE_SCREEN_LANDSCAPE))
		);
	}
	
	
	static {
		sdkLevel = SdkLevel.getSdkVersion();
	}
}
