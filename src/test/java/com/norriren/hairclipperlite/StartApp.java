package com.norriren.hairclipperlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, which plays the phone, and prints what the main screen shows.
 * Surefire's default run leaves it out; `mvn -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		final Activity main;
		final AlertDialog about;
		
		// Registers the sound lengths before any player is made.
		Device.knowsSounds();
		// Launches through the launcher intent, so the about dialog shows until it is accepted.
		main = Device.launch().get();
		about = ShadowAlertDialog.getLatestAlertDialog();
		
		System.out.println("Title: " + main.getTitle());
		
		// The dialog is absent once accepted, so its text is printed only while it shows.
		if(about != null && about.isShowing()) {
			System.out.println("Dialog: " + shadowOf(about).getTitle());
			System.out.println("  " + ((TextView)about.findViewById(R.id.txtVersion)).getText());
			System.out.println("  " + ((TextView)about.findViewById(R.id.txtWebsite)).getText());
			System.out.println("  [" + about.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
		}
		
		System.out.println("Power: " + ((TextView)main.findViewById(R.id.tgbPower)).getText());
		System.out.println("Cut button: " + ((TextView)main.findViewById(R.id.btnCutHair)).getText()
			+ (main.findViewById(R.id.btnCutHair).isEnabled() ? " (enabled)" : " (disabled)"));
	}
}
