/*
 * Tests the settings screen under Robolectric against the preferences file and locale service the
 * app itself uses. start() builds a fresh SettingsActivity. choose() sets a spinner and then idles
 * the main looper, so the selection's queued handling has run before anything is checked.
 */
package com.norriren.hairclipperlite;

import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.LocaleList;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final SharedPreferences prefs =
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
	private SettingsActivity settings;
	
	private void start() {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}
	
	private Spinner spinner(final int id) {
		return (Spinner)settings.findViewById(id);
	}
	
	private void choose(final int id, final int position) {
		spinner(id).setSelection(position);
		ShadowLooper.idleMainLooper();
	}
	
	@Test
	public void volumeBarSavesEachMoveAndKeepsAtLeastOne() {
		final SeekBar bar;
		
		start();
		bar = (SeekBar)settings.findViewById(R.id.skbVolume);
		// With nothing saved, the bar starts at its maximum of 20.
		assertEquals(20, bar.getProgress());
		assertEquals(20, bar.getMax());
		
		// Each move is saved at once; a move to 0 is pushed back to 1, both on the bar and in the
		// preferences.
		bar.setProgress(7);
		assertEquals(7, prefs.getInt("volume", 0));
		bar.setProgress(0);
		assertEquals(1, bar.getProgress());
		assertEquals(1, prefs.getInt("volume", 0));
	}
	
	@Test
	public void orientationSpinnerSavesAndRequestsTheChoice() {
		// The orientation spinner shows only on a device that can rotate, as
		// orientationIsHiddenWithoutRotation checks.
		Device.canRotate();
		prefs.edit().putInt("orient", AppSettings.ORIENT_LANDSCAPE).commit();
		start();
		// Spinner positions match the ORIENT_ constants, so the saved value is the selected
		// position.
		assertEquals(AppSettings.ORIENT_LANDSCAPE, spinner(R.id.spnOrient).getSelectedItemPosition());
		
		choose(R.id.spnOrient, AppSettings.ORIENT_PORTRAIT);
		assertEquals(AppSettings.ORIENT_PORTRAIT, prefs.getInt("orient", -1));
		// Choosing portrait also makes the screen request user portrait right away.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, settings.getRequestedOrientation());
	}
	
	@Test
	public void orientationIsHiddenWithoutRotation() {
		start();
		assertEquals(View.GONE, settings.findViewById(R.id.spnOrient).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.txtOrient).getVisibility());
	}
	
	@Test
	public void languageSpinnerSetsTheAppLocale() {
		final LocaleManager locales =
			RuntimeEnvironment.getApplication().getSystemService(LocaleManager.class);
		
		// The spinner shows the locale set on the app before the screen was built.
		locales.setApplicationLocales(LocaleList.forLanguageTags("es"));
		start();
		assertEquals(AppSettings.LANG_SPANISH, spinner(R.id.spnLang).getSelectedItemPosition());
		
		// English sets the app locale to en, and the default choice clears the list so the system
		// language applies.
		choose(R.id.spnLang, AppSettings.LANG_ENGLISH);
		assertEquals("en", locales.getApplicationLocales().toLanguageTags());
		choose(R.id.spnLang, AppSettings.LANG_DEFAULT);
		assertTrue(locales.getApplicationLocales().isEmpty());
	}
	
	@Test
	@Config(qualifiers = "es")
	public void inSpanishTheScreenIsSpanish() {
		start();
		assertEquals("Ajustes", settings.getTitle().toString());
		assertEquals("Volumen", ((TextView)settings.findViewById(R.id.txtVolume)).getText().toString());
		assertEquals("Orientación", ((TextView)settings.findViewById(R.id.txtOrient)).getText().toString());
		assertEquals("Idioma", ((TextView)settings.findViewById(R.id.txtLang)).getText().toString());
		// Items are compared by their Spanish text, which shows that the spinner arrays also come
		// from the es resources.
		assertEquals("Automática", spinner(R.id.spnOrient).getItemAtPosition(0));
		assertEquals("Español", spinner(R.id.spnLang).getItemAtPosition(AppSettings.LANG_SPANISH));
	}
}
