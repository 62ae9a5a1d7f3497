/*
 * Builds the settings screen with a volume bar, an orientation spinner and a language spinner,
 * each preloaded from the shared preferences. Changes are written back through one shared editor.
 * Orientation changes are applied to this activity right away, while volume is read by the players
 * when they next play. Below API 33 a language change is stored and the screen restarts itself so
 * the new locale takes effect; from API 33 it goes through ApiCompat.
 */
package com.norriren.hairclipperlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences prefs;
		
		prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
		AppSettings.applyLanguageSetting(this, prefs, R.string.settings);
		final int orientation = prefs.getInt("orient", AppSettings.ORIENT_DEFAULT);
		AppSettings.applyOrientation(this, prefs);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		final SharedPreferences.Editor editor;
		
		// One editor is reused by every listener below, and each put is committed right after.
		editor = prefs.edit();
		
		final SeekBar bar;
		final Spinner orient;
		final TextView orientLabel;
		
		bar = (SeekBar)findViewById(R.id.skbVolume);
		orient = (Spinner)findViewById(R.id.spnOrient);
		orientLabel = (TextView)findViewById(R.id.txtOrient);
		
		final Spinner lang = (Spinner)findViewById(R.id.spnLang);
		
		// Link the labels to their controls for accessibility
		if(AppSettings.sdkLevel >= 17) {
			ApiCompat.setViewLabelFor(orientLabel, R.id.spnOrient);
			ApiCompat.setViewLabelFor(findViewById(R.id.txtVolume), R.id.skbVolume);
			ApiCompat.setViewLabelFor(findViewById(R.id.txtLang), R.id.spnLang);
		}
		
		if(!AppSettings.isRotationSupported(this)) {
			orient.setVisibility(View.GONE);
			orientLabel.setVisibility(View.GONE);
		}
		
		// Spinner positions match the ORIENT_ constants, so the stored value selects the entry
		// directly.
		orient.setSelection(orientation);
		
		orient.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
					final AdapterView<?> parent,
					final View view,
					final int position,
					final long id
				) {
					editor.putInt("orient", orient.getSelectedItemPosition());
					MainActivity.commitPrefs(editor);
					
					// Re-applies at once so this screen turns to the new choice without
					// restarting.
					AppSettings.applyOrientation(SettingsActivity.this, prefs);
				}
				
				
				@Override
				public void onNothingSelected(final AdapterView<?> arg0) {}
			}
		);
		
		bar.setMax(AppSettings.VOLUME_MAX);
		bar.setProgress(prefs.getInt("volume", AppSettings.VOLUME_DEFAULT));
		
		bar.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(
					final SeekBar seekBar,
					final int progress,
					final boolean fromUser
				) {
					// Values below VOLUME_MIN are pushed back up to 1, so the stored volume stays
					// within 1 to 20 and playback is never set to zero.
					if (seekBar.getProgress() < AppSettings.VOLUME_MIN) {
						seekBar.setProgress(AppSettings.VOLUME_MIN);
					}
					
					editor.putInt("volume", seekBar.getProgress());
					MainActivity.commitPrefs(editor);
				}
				
				
				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {}
				
				
				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {}
			}
		);

		// The position chosen at startup. onItemSelected ignores selections equal to it, so
		// neither the initial selection nor the redisplay after a restart triggers another
		// restart.
		final int initialLang;
		
		if(AppSettings.sdkLevel >= 33) {
			final String appLang;
			
			appLang = ApiCompat.getApplicationLanguageTags(this).toLowerCase();
			
			// Matches by substring of the lowercased tags, so a tag such as "es-ES" selects
			// Spanish; Spanish is checked first.
			if(appLang.contains("es")) {
				lang.setSelection(AppSettings.LANG_SPANISH);
				initialLang = AppSettings.LANG_SPANISH;
			}
			else if(appLang.contains("en")) {
				lang.setSelection(AppSettings.LANG_ENGLISH);
				initialLang = AppSettings.LANG_ENGLISH;
			}
			else {
				lang.setSelection(AppSettings.LANG_DEFAULT);
				initialLang = AppSettings.LANG_DEFAULT;
			}
		}
		else {
			int langValue;
			
			langValue = prefs.getInt("lang", -1);
			
			// The stored -1, meaning no explicit choice, shows as the default entry.
			if(langValue == -1) langValue = AppSettings.LANG_DEFAULT;
			
			lang.setSelection(langValue);
			initialLang = langValue;
		}
		
		lang.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
					final AdapterView<?> parent,
					final View view,
					final int position,
					final long id
				) {
					if(initialLang != position) {
						if(AppSettings.sdkLevel >= 33) {
							ApiCompat.setApplicationLanguage(SettingsActivity.this, position);
						}
						else {
							editor.putInt("lang", position);
							
							if(AppSettings.sdkLevel >= 9) {
								ApiCompat.applyPreferences(editor);
							}
							else {
								editor.commit();
							}
							
							// Recreates this screen so its strings reload; the new instance
							// applies the stored language in onCreate.
							startActivity(
								new Intent(SettingsActivity.this, SettingsActivity.class)
							);
							finish();
						}
					}
				}
				
				
				@Override
				public void onNothingSelected(final AdapterView<?> arg0) {}
			}
		);
		
		if(AppSettings.sdkLevel >= 26) ApiCompat.disableActionBarTouchFocus(this);
	}
}
