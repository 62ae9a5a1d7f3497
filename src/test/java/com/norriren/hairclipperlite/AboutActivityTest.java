/*
 * Checks the about screen under Robolectric, each test building a fresh AboutActivity with
 * start(). Whether the site address shows as a button or as text depends on whether an installed
 * activity opens https links.
 */
package com.norriren.hairclipperlite;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private AboutActivity about;
	
	private void start() {
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}
	
	private String text(final int id) {
		return ((TextView)about.findViewById(id)).getText().toString();
	}
	
	@Test
	public void websiteButtonOpensTheSite() {
		// Comes before start() so the link viewer already exists when the screen is built.
		Device.opensLinks("https");
		start();
		assertEquals("Version 1.1", text(R.id.txtVersion));
		assertEquals(View.GONE, about.findViewById(R.id.txtWebsite).getVisibility());
		
		about.findViewById(R.id.btnWebsite).performClick();
		// The click starts a view of the site address, and Robolectric records that intent instead
		// of opening it.
		assertEquals(Uri.parse(about.getString(R.string.ojanenSite)),
			shadowOf(about).getNextStartedActivity().getData());
	}
	
	@Test
	public void withoutABrowserTheAddressShowsAsText() {
		start();
		assertEquals(View.GONE, about.findViewById(R.id.btnWebsite).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.txtWebsite).getVisibility());
		assertEquals(about.getString(R.string.ojanenSite), text(R.id.txtWebsite));
	}
	
	/**
	 * Runs with Spanish resources, so the title and version label come from the Spanish strings.
	 */
	@Test
	@Config(qualifiers = "es")
	public void versionShowsInTheAppLanguage() {
		start();
		assertEquals("Acerca de", about.getTitle().toString());
		assertEquals("Versión 1.1", text(R.id.txtVersion));
	}
}
