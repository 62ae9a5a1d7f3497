package com.norriren.hairclipperlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private Context context;
	private SharedPreferences prefs;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	
	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences(AppSettings.PREFS_NAME, 0);
		Device.knowsSounds();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}
	
	private void start() {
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
		
		return found.get(found.size() - 1);
	}
	
	private View view(final int id) {
		return main.findViewById(id);
	}
	
	private static void wait(final int ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
	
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
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getBoolean("eula", false));
		
		ShadowAlertDialog.reset();
		Device.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
