package com.norriren.hairclipperlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Plays a looping clipper sound while the power toggle is on and a cutting sound while the cut
 * button is held by touch or key. A third player makes the switch click.
 */
public class MainActivity extends BaseActivity {
	private MediaPlayer switchPlayer;
	private MediaPlayer loopPlayer;
	private MediaPlayer cutPlayer;
	private ToggleButton powerToggle;
	private Dialog eulaDialog = null;
	private SharedPreferences prefs;
	/**
	 * -1 means the user flipped the toggle. 0 or more means the toggle is being restored, so the
	 * click is skipped and the loop seeks to this position.
	 */
	private int pendingSeek = -1;
	/**
	 * Read from saved state in onCreate and used once in onResume.
	 */
	private int restorePosition = -1;
	/**
	 * The value returned by applyOrientation; it picks the Settings and About variant to start.
	 */
	private int orientationSetting = AppSettings.ORIENT_AUTO;
	/**
	 * Written in onPause and saved in onSaveInstanceState; -1 means there is nothing to save.
	 */
	private int savedPosition = -1;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final ImageView logo;
		final DisplayMetrics metrics = new DisplayMetrics();
		final LayoutInflater inflater;
		final AlertDialog.Builder eulaBuilder;
		final Intent intent;
		
		
		// 1.) Get user preferences
		prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);


		// 2.) Set the language this app should use
		AppSettings.applyLanguageSetting(this, prefs, R.string.app_name);
		orientationSetting = AppSettings.applyOrientation(this, prefs);
	
		// 3.) Call super.onCreate() to complete the creation of an activity
		super.onCreate(savedInstanceState);

		// 4.) Fill the empty activity frame with our 'main' layout
		setContentView(R.layout.activity_main);


		// 5.) Build the about dialog that has to be accepted once
		inflater = LayoutInflater.from(this);
		
		eulaBuilder = new AlertDialog.Builder(this);
		final View eulaLayout = inflater.inflate(R.layout.activity_about, null);
		final Button btnWebsite = (Button)eulaLayout.findViewById(R.id.btnWebsite);
		intent = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse(getString(R.string.ojanenSite))
		);
		
		// When no app can open the website link, the button is hidden and the plain text is shown
		// instead.
		if(intent.resolveActivity(getPackageManager()) == null) {
			btnWebsite.setVisibility(View.GONE);
			eulaLayout.findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
		}
		else  {
			btnWebsite.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						startActivity(intent);
					}
				}
			);
		}
		
		((TextView)eulaLayout.findViewById(R.id.txtVersion)).setText(getString(R.string.version, "1.1"));
		
		// Below API 11, use a background that contrasts with the text color
		if(AppSettings.sdkLevel < 11) {
			// The background is the text colour inverted per channel; for example, white text
			// gives a black background (255 - 255 = 0).
			final int textColor =
				((TextView)eulaLayout.findViewById(R.id.txtWebsite)).getCurrentTextColor();
			
			eulaLayout.setBackgroundColor(
				Color.rgb(255 - Color.red(textColor), 255 - Color.green(textColor),
				255 - Color.blue(textColor))
			);
		}
		
		eulaBuilder.setView(eulaLayout);
		eulaBuilder.setTitle(getString(R.string.about));
		// Only OK stores "eula"; closing the dialog any other way shows it again the next time the
		// activity is created.
		eulaBuilder.setPositiveButton(
			getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final SharedPreferences.Editor editor;
					
					editor = prefs.edit();			
					editor.putBoolean("eula", true);
					
					commitPrefs(editor);
				}
			}
		);
		
		// Show the dialog until it has been accepted
		if(!prefs.getBoolean("eula", false)) eulaDialog = eulaBuilder.show();


		// 6.) Make preparations for playing audio and allow the volume to be controlled
		switchPlayer = MediaPlayer.create(this, R.raw.clipper_switch);
		
		if(AppSettings.sdkLevel >= 21) {
			ApiCompat.configureAudioAttributes(switchPlayer);
		}
		
		// Hardware volume keys adjust STREAM_MUSIC while this activity is shown; the muted check
		// below reads the same stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		
		// 6.1) Find the power switch
		powerToggle = (ToggleButton)findViewById(R.id.tgbPower);
		
		
		// 6.2) Find the cutting button
		final Button cutButton = (Button)findViewById(R.id.btnCutHair);
		
		
		// 7.) Set an on-click listener for when the power switch is toggled
		powerToggle.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {					
					
					// A restored toggle stays silent. seekTo(0) replays the click from the start
					// even if it is still playing.
					if(pendingSeek == -1) {
						switchPlayer.seekTo(0);
						
						// Change the volume, in case the user changed it
						applyVolume();
						
						switchPlayer.start();
					}
					
					if(isChecked) {
						startLoop();
						cutButton.setEnabled(true);
						
						// A stream volume of 0 means nothing would be heard, so the user is
						// warned.
						if(
							((AudioManager)getSystemService(Context.AUDIO_SERVICE))
								.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
						) {
							Toast.makeText(
								MainActivity.this,
								MainActivity.this.getResources().getString(R.string.muted),
								Toast.LENGTH_SHORT
							).show();
						}
					}
					else {
						// Power off stops the loop and any held cut, and cancels the next loop
						// restart.
						if(loopPlayer != null) {
							loopPlayer.stop();
							loopPlayer.release();
							loopPlayer = null;
						}
						
						setPressed(false);
						loopRestartHandler.removeCallbacks(loopRestartTask);
						cutButton.setEnabled(false);
					}
					
					// Reset so that only the first toggle after a restore is silent and seeks.
					pendingSeek = -1;
				}
			}
		);


		// 8.) Load the logo based on the screen width
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		logo = (ImageView)findViewById(R.id.imgLogo);
		
		
		// 8.1) Pick the larger logo for wide screens
		if(metrics.widthPixels > 1000) logo.setImageResource(R.drawable.logo);
		else logo.setImageResource(R.drawable.logo_480p);
		
		
		// Each colour channel becomes 255 minus itself, so red 200 becomes -200 + 255 = 55; alpha
		// is kept.
		final float[] negativeMatrix = new float[] {
			-1.0f,    0,    0, 0, 255,	// Inverts red
			   0, -1.0f,    0, 0, 255,	// Inverts green
			   0,    0, -1.0f, 0, 255,	// Inverts blue
			   0,    0,    0, 1,   0	// Keeps alpha
		};
		logo.setColorFilter(new ColorMatrixColorFilter(negativeMatrix));
	
		
		// 9.) Play the cutting sound while the cutting button is held
		// -- Add the handlers for the buttons (touch and key events).
		cutButton.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {					
					// Returns false so the button still gets its own touch handling, such as
					// pressed state and clicks.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						setPressed(true);
					}
					else if(
						event.getAction() == MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_CANCEL
					) {
						setPressed(false);
					}
					
					return false;
				}
			}
		);
			
		
		cutButton.setOnKeyListener(
			new View.OnKeyListener() {
				@Override
				public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
					final int keyCodeInt;
					boolean keyUsed;
					
					keyCodeInt = event.getKeyCode();
					// Repeat events are ignored so a held key does not restart the cutting sound.
					// Other keys return false and keep their default handling, such as focus
					// moves.
					keyUsed = true;
					
					// Find out if a valid key was entered
					if(
						event.getRepeatCount() == 0 && (keyCodeInt == KeyEvent.KEYCODE_DPAD_CENTER ||
							keyCodeInt == KeyEvent.KEYCODE_BUTTON_A ||
							keyCodeInt == KeyEvent.KEYCODE_BUTTON_1 ||
							keyCodeInt == KeyEvent.KEYCODE_SPACE ||
							keyCodeInt == KeyEvent.KEYCODE_ENTER ||
							keyCodeInt == KeyEvent.KEYCODE_NUMPAD_ENTER)
					) {
						if(event.getAction() == KeyEvent.ACTION_DOWN) {
							setPressed(true);
						}
						else if(event.getAction() == KeyEvent.ACTION_UP) {
							setPressed(false);
						}
					}
					else {
						keyUsed = false;
					}
					
					return keyUsed;
				}
			}
		);
		
		
		// 10.) Check for an audio position to resume playing
		if(savedInstanceState != null) {
			// This position is only present when power was on during a configuration change;
			// onResume applies it.
			restorePosition = savedInstanceState.getInt("audioPosition", -1);
		}
		
		
		if(AppSettings.sdkLevel >= 26) ApiCompat.disableActionBarTouchFocus(this);
	}

	
	// 11.) Create the options menu from our XML
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Dismissed here so the dialog window does not outlive the activity.
		if(eulaDialog != null) eulaDialog.dismiss();
		
		// Only the switch player is released here; the loop and cut players are released in
		// onPause.
		if(switchPlayer != null) {
			switchPlayer.stop();
			switchPlayer.release();
			switchPlayer = null;
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean itemUsed;
		
		itemUsed = true;
		
		switch(item.getItemId()) {
			case(R.id.itmBuyFull):
				AppSettings.openStoreLink(this);
				break;
			case(R.id.itmSettings):
				// orientationSetting is ORIENT_AUTO below API 18 or without rotation, so the
				// default Settings class starts in that case.
				AppSettings.startActivityByOrientation(
					this,
					SettingsActivity.class,
					SettingsActivityPortrait.class,
					SettingsActivityLandscape.class,
					orientationSetting
				);
				
				break;
			case(R.id.itmAbout):
				AppSettings.startActivityByOrientation(
					this,
					AboutActivity.class,
					AboutActivityPortrait.class,
					AboutActivityLandscape.class,
					orientationSetting
				);
				
				break;
			default:
				itemUsed = super.onOptionsItemSelected(item);
		}
		
		return itemUsed;
	}
	

	/**
	 * The position must be read before the loop player is released below. onSaveInstanceState runs
	 * after onPause, so savedPosition is already set when it is stored.
	 */
	@Override
	public void onPause() {
		// Save the position of the loop sound only while the power is on and
		// the activity is being recreated for a configuration change (API 11+)
		if(
			powerToggle.isChecked() && (
				AppSettings.sdkLevel >= 11 && ApiCompat.isActivityChangingConfigurations(this)
			)
		) {
			if(loopPlayer != null) {
				savedPosition = loopPlayer.getCurrentPosition();
			}
			else {
				// Power is on but the loop was stopped while cutting, so the loop resumes from its
				// start.
				savedPosition = 0;
			}
		}
		else {
			savedPosition = -1;
		}
		
		if(cutPlayer != null) {
			cutPlayer.stop();
			cutPlayer.release();
			cutPlayer = null;
		}
		
		if(loopPlayer != null) {
			loopPlayer.stop();
			loopPlayer.release();
			loopPlayer = null;
		}
		
		// Every pending task is cancelled so none of them creates a player after the activity
		// pauses.
		loopRestartHandler.removeCallbacks(loopRestartTask);
		cutRestartHandler.removeCallbacks(cutRestartTask);
		loopStopHandler.removeCallbacks(loopStopTask);
		cutStopHandler.removeCallbacks(cutStopTask);
		// onResume turns the toggle back on only when a position was restored.
		powerToggle.setChecked(false);
		super.onPause();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		if(restorePosition >= 0) {
			pendingSeek = restorePosition;
			powerToggle.setChecked(true);
		}
		
		restorePosition = -1;
	}
	
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(savedPosition >= 0) {
			outState.putInt("audioPosition", savedPosition);
		}
	}

	
	/**
	 * Pressing restarts the cutting sound and stops the loop 210 ms later, so both play briefly
	 * together. Releasing lets the cut run 360 ms longer, stops the loop at once and restarts it
	 * from the beginning.
	 */
	private void setPressed(final boolean isPressed) {
		if(isPressed) {
			cutStopHandler.removeCallbacks(cutStopTask);
			cutRestartHandler.removeCallbacks(cutRestartTask);
			
			if(cutPlayer != null) {
				cutPlayer.stop();
				cutPlayer.release();
				cutPlayer = null;
			}
			
			playCutting();
			
			loopStopHandler.postDelayed(loopStopTask, 210);
		}
		else {
			
			cutStopHandler.postDelayed(cutStopTask, 360);
			loopStopHandler.removeCallbacks(loopStopTask);
			loopRestartHandler.removeCallbacks(loopRestartTask);
			
			if(loopPlayer != null) {
				// Immediately stop the clipper and restart the loop
				loopPlayer.stop();
				loopPlayer.release();
				loopPlayer = null;
			}
			
			// Do not start the loop sound if the power switch was toggled off
			if(powerToggle.isChecked() == true) {
				startLoop();
			}
		}
	}
	
	
	/**
	 * Handlers are created with the activity on the main thread, so their tasks run on the UI
	 * thread together with the listeners.
	 */
	private final Handler loopStopHandler = new Handler();
	private final Runnable loopStopTask = new Runnable() {
		@Override
		public void run() {
			if(loopPlayer != null) {
				// End the clipper loop sound
				loopPlayer.stop();
				loopPlayer.release();
				loopPlayer = null;
			}
			
			loopRestartHandler.removeCallbacks(loopRestartTask);
		}
	};

	
	private final Handler cutStopHandler = new Handler();
	private final Runnable cutStopTask = new Runnable() {
		@Override
		public void run() {
			if(cutPlayer != null) {
				// End the cutting sound
				cutPlayer.stop();
				cutPlayer.release();
				cutPlayer = null;
			}
			
			cutRestartHandler.removeCallbacks(cutRestartTask);
		}
	};

	
	private final Handler loopRestartHandler = new Handler();
	private final Runnable loopRestartTask = new Runnable() {
		@Override
		public void run() {
			startLoop();
		}
	};

	
	private final Handler cutRestartHandler = new Handler();
	private final Runnable cutRestartTask = new Runnable() {
		@Override
		public void run() {
			playCutting();
		}
	};

	
	/**
	 * The next loop player starts 110 ms before this one ends, so the copies overlap; a 2000 ms
	 * clip schedules the restart at 1890 ms, less the position that a restored loop resumes at.
	 * Only the newest player is kept in loopPlayer; older ones release themselves on completion.
	 */
	private void startLoop() {
		loopPlayer = MediaPlayer.create(MainActivity.this, R.raw.clipper_loop);
		loopPlayer.setOnCompletionListener(
			new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mp) {
					try {
						mp.release();
					}
					catch(final Exception e) {}
				}
			}
		);
		
		if(AppSettings.sdkLevel >= 21) {
			ApiCompat.configureAudioAttributes(loopPlayer);
		}
		
		// A pendingSeek of 0 needs no seek; a positive value resumes at the saved position.
		if(pendingSeek > 0) loopPlayer.seekTo(pendingSeek);
		
		applyVolume();
		loopPlayer.start();
		loopRestartHandler.postDelayed(
			loopRestartTask, loopPlayer.getDuration() - Math.max(pendingSeek, 0) - 110
		);
	}
	
	
	/**
	 * Uses the same overlapping restart as startLoop, 110 ms before the end, while the button
	 * stays held.
	 */
	private void playCutting() {
		cutPlayer = MediaPlayer.create(MainActivity.this, R.raw.clipper_cutting);
		cutPlayer.setOnCompletionListener(
			new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mp) {
					try {
						mp.release();
					}
					catch(final Exception e) {}
				}
			}
		);
		
		if(AppSettings.sdkLevel >= 21) {
			ApiCompat.configureAudioAttributes(cutPlayer);
		}
		
		applyVolume();
		cutPlayer.start();
		cutRestartHandler.postDelayed(cutRestartTask, cutPlayer.getDuration() - 110);
	}
	
	
	/**
	 * The stored volume of 1 to 20 maps to player gain volume / 20: 10 gives 0.5 and 20 gives full
	 * volume. An IllegalStateException from one player leaves the players after it unchanged.
	 */
	private void applyVolume() {
		final int volume;
		
		volume = prefs.getInt("volume", AppSettings.VOLUME_DEFAULT);
		
		try {
			if(switchPlayer != null) {
				switchPlayer.setVolume(volume / 20.0f, volume / 20.0f);
			}
			
			if(loopPlayer != null) {
				loopPlayer.setVolume(volume / 20.0f, volume / 20.0f);
			}
			
			if(cutPlayer != null) {
				cutPlayer.setVolume(volume / 20.0f, volume / 20.0f);
			}
		}
		catch(final IllegalStateException e) {}
	}
	
	
	// Saves the preferences with commit() before API 9, otherwise through the compat helper
	static void commitPrefs(final SharedPreferences.Editor editor) {
		// apply() exists only from API 9, so older levels write synchronously with commit().
		if(AppSettings.sdkLevel < 9) editor.commit();
		else ApiCompat.applyPreferences(editor);
	}
}
