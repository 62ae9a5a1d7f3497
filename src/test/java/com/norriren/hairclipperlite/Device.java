package com.norriren.hairclipperlite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part that Robolectric leaves to a run: the length of each sound, and the launcher.
 */
final class Device {
	/* Tells Robolectric's media player the length of each of the app's sounds, read from its file. */
	static void knowsSounds() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		
		// Only these three sounds get a length, so a player on any other raw resource has no media
		// info.
		for(final int id : new int[] {R.raw.clipper_switch, R.raw.clipper_loop, R.raw.clipper_cutting}) {
			final AudioInputStream sound = AudioSystem.getAudioInputStream(
				new BufferedInputStream(context.getResources().openRawResource(id))
			);
			
			// The second value is the preparation delay, here 0, so players prepare at once.
			ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
				new ShadowMediaPlayer.MediaInfo(
					(int)(sound.getFrameLength() * 1000 / sound.getFormat().getFrameRate()), 0
				)
			);
		}
	}
	
	
	/* Gives the phone an accelerometer and both screen orientations. */
	static void canRotate() {
		final Context context = RuntimeEnvironment.getApplication();
		
		for(final String feature : new String[] {
			PackageManager.FEATURE_SENSOR_ACCELEROMETER,
			PackageManager.FEATURE_SCREEN_PORTRAIT,
			PackageManager.FEATURE_SCREEN_LANDSCAPE
		}) {
			shadowOf(context.getPackageManager()).setSystemFeature(feature, true);
		}
	}
	
	
	/* Installs an app that opens links of the given scheme. */
	static void opensLinks(final String scheme) {
		final Context context = RuntimeEnvironment.getApplication();
		// Only the intent filter matters here, so a VIEW intent with the scheme resolves to this
		// activity.
		final ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		// Adding only if not present lets a test call this again, for example once per scheme.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}
	
	
	/* Starts the app's launcher activity as the home screen does. */
	static ActivityController<? extends Activity> launch() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// This needs a launcher activity in the manifest, since the component is read from the
		// intent next.
		final Intent intent =
			context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		
		// setup runs create, start, resume and visible, as a tap on the icon would.
		return Robolectric.buildActivity(
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent
		).setup();
	}
}
