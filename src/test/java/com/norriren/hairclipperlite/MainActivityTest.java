/*
 * Drives the main screen under Robolectric and checks its sounds through the shadow of every
 * MediaPlayer it makes. setUp registers each sound's length and a create listener, so last() gives
 * the newest player for a resource and a count of players shows how often a sound was started
 * again. start() marks the agreement accepted and keeps the controller for focus and rotation
 * steps. waitUntil moves the main looper's clock to an absolute uptime, so timed restarts can be
 * checked to the millisecond.
 */
package com.norriren.hairclipperlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Shadows of every MediaPlayer made during the test, in creation order; only setUp's listener
	 * adds to it.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * The same preferences file the app reads, so values written here are what the screen sees.
	 */
	private final SharedPreferences prefs =
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	
	@Before
	public void setUp() throws Exception {
		Device.knowsSounds();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}
	
	private void start() {
		// With the agreement already accepted, the about dialog is skipped, as
		// aboutDialogShowsUntilAccepted checks for a second launch.
		prefs.edit().putBoolean("eula", true).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}
	
	private List<ShadowMediaPlayer> players(final int sound) {
		final List<ShadowMediaPlayer> found = new ArrayList<>();
		
		for(final ShadowMediaPlayer player : players) {
			if(player.getSourceResId() == sound) found.add(player);
		}
		return found;
	}
	
	private ShadowMediaPlayer last(final int sound) {
		final List<ShadowMediaPlayer> found = players(sound);
		
		// Throws if no player for that sound was ever made.
		return found.get(found.size() - 1);
	}
	
	private String nextScreen() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}
	
	private View view(final int id) {
		return main.findViewById(id);
	}
	
	/**
	 * Advances the clock by the gap to the target time and runs each task that falls due on the
	 * way.
	 */
	private static void waitUntil(final long time) {
		ShadowLooper.idleMainLooper(time - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Sends a touch at (5, 5), stamped with the current uptime, straight to the button.
	 */
	private void touchCut(final int action) {
		view(R.id.btnCutHair).dispatchTouchEvent(
			MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0)
		);
	}
	
	@Test
	public void aboutDialogShowsUntilAccepted() throws Exception {
		AlertDialog about;
		
		Device.launch();
		about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.1", ((TextView)about.findViewById(R.id.txtVersion)).getText().toString());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click queued before the saved flag is read.
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getBoolean("eula", false));
		
		// Forgets the first dialog so the null check sees only what the second launch shows.
		ShadowAlertDialog.reset();
		Device.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void powerOnClicksStartsTheLoopAndKeepsItGoing() {
		final int loopLength;
		final long time;
		
		start();
		view(R.id.tgbPower).performClick();
		assertEquals(State.STARTED, last(R.raw.clipper_switch).getState());
		assertEquals(State.STARTED, last(R.raw.clipper_loop).getState());
		assertTrue(view(R.id.btnCutHair).isEnabled());
		
		// The loop's position tells when it started
		time = SystemClock.uptimeMillis() - last(R.raw.clipper_loop).getCurrentPositionRaw();
		loopLength = last(R.raw.clipper_loop).getDurationRaw();
		// For a loop of length L started at T, one player exists at T + L - 111 and a second at T
		// + L - 110, so the next loop is made 110 ms before the current one ends.
		waitUntil(time + loopLength - 111);
		assertEquals(1, players(R.raw.clipper_loop).size());
		waitUntil(time + loopLength - 110);
		assertEquals(2, players(R.raw.clipper_loop).size());
		assertEquals(State.STARTED, last(R.raw.clipper_loop).getState());
	}
	
	@Test
	public void powerOnWarnsOnlyWhenTheMediaVolumeIsMuted() {
		start();
		view(R.id.tgbPower).performClick();
		// The run starts with the media stream at zero, so the first power-on shows the muted
		// toast.
		assertEquals(main.getString(R.string.muted), ShadowToast.getTextOfLatestToast());
		
		// Switching off here lets the next click switch on again, this time at volume 5.
		view(R.id.tgbPower).performClick();
		ShadowToast.reset();
		((AudioManager)main.getSystemService(Context.AUDIO_SERVICE))
			.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		view(R.id.tgbPower).performClick();
		assertNull(ShadowToast.getLatestToast());
	}
	
	@Test
	public void powerOffStopsTheLoopForGood() {
		final ShadowMediaPlayer loop;
		
		start();
		view(R.id.tgbPower).performClick();
		loop = last(R.raw.clipper_loop);
		view(R.id.tgbPower).performClick();
		
		// Powering off ends the loop player and plays the switch sound again.
		assertEquals(State.END, loop.getState());
		assertEquals(State.STARTED, last(R.raw.clipper_switch).getState());
		assertFalse(view(R.id.btnCutHair).isEnabled());
		// Five seconds later there is still one loop player, so the loop was not started again.
		waitUntil(SystemClock.uptimeMillis() + 5000);
		assertEquals(1, players(R.raw.clipper_loop).size());
	}
	
	@Test
	public void holdingTheCutButtonCutsOverTheLoop() {
		final ShadowMediaPlayer loop;
		long time;
		
		start();
		view(R.id.tgbPower).performClick();
		loop = last(R.raw.clipper_loop);
		touchCut(MotionEvent.ACTION_DOWN);
		time = SystemClock.uptimeMillis();
		// Pressing starts the cut at once; the loop keeps playing until 209 ms and is ended at 210
		// ms after the press.
		assertEquals(State.STARTED, last(R.raw.clipper_cutting).getState());
		waitUntil(time + 209);
		assertEquals(State.STARTED, loop.getState());
		waitUntil(time + 210);
		assertEquals(State.END, loop.getState());
		
		time = SystemClock.uptimeMillis();
		// Releasing starts a new loop at once, and the cut player is ended 360 ms after the
		// release.
		touchCut(MotionEvent.ACTION_UP);
		assertEquals(State.STARTED, last(R.raw.clipper_loop).getState());
		waitUntil(time + 359);
		assertEquals(State.STARTED, last(R.raw.clipper_cutting).getState());
		waitUntil(time + 360);
		assertEquals(State.END, last(R.raw.clipper_cutting).getState());
	}
	
	@Test
	public void quickTapsLeaveOneLoopAndOneCutRestarting() {
		final int cuts;
		long time;
		
		start();
		view(R.id.tgbPower).performClick();
		waitUntil(SystemClock.uptimeMillis() + 50);
		
		// A tap shorter than 210 ms: only the loop started on release restarts
		touchCut(MotionEvent.ACTION_DOWN);
		touchCut(MotionEvent.ACTION_UP);
		time = SystemClock.uptimeMillis();
		// Power-on came 50 ms before the release, so its loop would make a player at T + L - 160.
		// Finding only two loop players at T + L - 111 shows that loop ended, and the release
		// loop's own restart is still 1 ms away.
		waitUntil(time + last(R.raw.clipper_loop).getDurationRaw() - 111);
		assertEquals(2, players(R.raw.clipper_loop).size());
		
		// Pressing again within 360 ms of a release: only the new cut restarts
		cuts = players(R.raw.clipper_cutting).size();
		touchCut(MotionEvent.ACTION_DOWN);
		touchCut(MotionEvent.ACTION_UP);
		touchCut(MotionEvent.ACTION_DOWN);
		time = SystemClock.uptimeMillis();
		// The cut count grows by exactly two, one per press, with no extra player by 111 ms before
		// a cut's length has passed.
		waitUntil(time + last(R.raw.clipper_cutting).getDurationRaw() - 111);
		assertEquals(cuts + 2, players(R.raw.clipper_cutting).size());
	}
	
	@Test
	public void cutKeysPressAndReleaseTheCutButton() {
		final View cut;
		
		start();
		view(R.id.tgbPower).performClick();
		cut = view(R.id.btnCutHair);
		// Focus is asserted first so each key reaches the screen with the cut button focused.
		assertTrue(cut.requestFocus());
		
		for(final int key : new int[] {
			KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_1,
			KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER
		}) {
			final int cuts = players(R.raw.clipper_cutting).size();
			final int loops = players(R.raw.clipper_loop).size();
			
			// Each of the six keys is consumed: its press adds one cut player and its release adds
			// one loop player.
			assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertEquals(cuts + 1, players(R.raw.clipper_cutting).size());
			assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
			assertEquals(loops + 1, players(R.raw.clipper_loop).size());
		}
	}
	
	@Test
	public void repeatedAndOtherKeysDoNotCut() {
		final int cuts;
		
		start();
		view(R.id.tgbPower).performClick();
		assertTrue(view(R.id.btnCutHair).requestFocus());
		cuts = players(R.raw.clipper_cutting).size();
		
		// A press with repeat count 1, as from a held key, must not start a cut.
		main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 1));
		// A key outside the set is not consumed, so dispatchKeyEvent returns false.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(cuts, players(R.raw.clipper_cutting).size());
	}
	
	@Test
	public void everySoundPlaysAtTheSavedVolume() {
		// The volume scale runs to 20, so a saved 10 plays at 10 / 20 = 0.5 on each channel.
		prefs.edit().putInt("volume", 10).commit();
		start();
		view(R.id.tgbPower).performClick();
		assertEquals(0.5f, last(R.raw.clipper_switch).getLeftVolume(), 0.001f);
		assertEquals(0.5f, last(R.raw.clipper_loop).getRightVolume(), 0.001f);
		
		prefs.edit().putInt("volume", 4).commit();
		// The 4 saved after power-on applies to this cut as 4 / 20 = 0.2, so a saved change
		// reaches the next sound started.
		touchCut(MotionEvent.ACTION_DOWN);
		assertEquals(0.2f, last(R.raw.clipper_cutting).getLeftVolume(), 0.001f);
	}
	
	@Test
	public void rotationKeepsThePowerOnAndTheLoopPosition() {
		final long time;
		
		start();
		view(R.id.tgbPower).performClick();
		waitUntil(SystemClock.uptimeMillis() + 300);
		time = SystemClock.uptimeMillis();
		// recreate() destroys and rebuilds the activity as a rotation does, so main must be
		// fetched again.
		controller.recreate();
		main = controller.get();
		
		// The loop plays on from 300 ms while the new screen is made
		assertTrue(((ToggleButton)view(R.id.tgbPower)).isChecked());
		// The allowed delta is the time the rebuild took, so the restored position may have moved
		// on from 300 ms by that much.
		assertEquals(300, last(R.raw.clipper_loop).getCurrentPositionRaw(),
			SystemClock.uptimeMillis() - time);
		assertEquals(State.STARTED, last(R.raw.clipper_loop).getState());
		// The switch player is only prepared, so restoring does not play the switch sound.
		assertEquals(State.PREPARED, last(R.raw.clipper_switch).getState());
	}
	
	@Test
	public void rotationWithThePowerOffRestoresNothing() {
		start();
		controller.recreate();
		main = controller.get();
		
		assertFalse(((ToggleButton)view(R.id.tgbPower)).isChecked());
		assertTrue(players(R.raw.clipper_loop).isEmpty());
	}
	
	@Test
	public void comingBackAfterAVolumeChangeRestartsTheScreen() {
		start();
		// Losing and regaining focus around a saved volume change makes the screen finish and
		// start MainActivity again.
		controller.windowFocusChanged(false);
		prefs.edit().putInt("volume", 5).commit();
		controller.windowFocusChanged(true);
		
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), nextScreen());
	}
	
	@Test
	public void eachLaterFocusGainAppliesTheSavedOrientation() {
		Device.canRotate();
		start();
		controller.windowFocusChanged(false);
		prefs.edit().putInt("orient", AppSettings.ORIENT_LANDSCAPE).commit();
		// A changed orientation alone is applied in place: the screen stays open and requests user
		// landscape.
		controller.windowFocusChanged(true);
		
		assertFalse(main.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, main.getRequestedOrientation());
	}
	
	@Test
	public void buyFullOpensTheStoreOrWarnsWithoutOne() {
		start();
		// With no app for market links, the store link fails with a toast and nothing is started.
		shadowOf(main).clickMenuItem(R.id.itmBuyFull);
		assertEquals(main.getString(R.string.linkError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		
		// Installing a market link viewer lets the same menu item start the store link.
		Device.opensLinks("market");
		shadowOf(main).clickMenuItem(R.id.itmBuyFull);
		assertEquals(Uri.parse(main.getString(R.string.storeLink)),
			shadowOf(main).getNextStartedActivity().getData());
	}
	
	@Test
	public void menuStartsSettingsAndAboutForTheSavedOrientation() {
		start();
		// Without rotation features the plain SettingsActivity opens. After canRotate, the default
		// orientation picks SettingsActivityPortrait and a saved landscape picks
		// AboutActivityLandscape.
		shadowOf(main).clickMenuItem(R.id.itmSettings);
		assertEquals(SettingsActivity.class.getName(), nextScreen());
		
		// The features stay for the rest of this test, so each later start() sees a device that
		// can rotate.
		Device.canRotate();
		start();
		shadowOf(main).clickMenuItem(R.id.itmSettings);
		assertEquals(SettingsActivityPortrait.class.getName(), nextScreen());
		
		prefs.edit().putInt("orient", AppSettings.ORIENT_LANDSCAPE).commit();
		start();
		shadowOf(main).clickMenuItem(R.id.itmAbout);
		assertEquals(AboutActivityLandscape.class.getName(), nextScreen());
	}
}
