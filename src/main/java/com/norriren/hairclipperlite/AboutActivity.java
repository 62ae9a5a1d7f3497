/*
 * Shows the about screen. The saved language and orientation are applied before the layout is
 * inflated, and the version text is filled in. The website button is offered only when some
 * installed app can open the link; otherwise a plain text line is shown instead.
 */
package com.norriren.hairclipperlite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences prefs;
		
		prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
		// Runs before setContentView so the layout is inflated with the chosen locale, and resets
		// the title to the about string in that language.
		AppSettings.applyLanguageSetting(this, prefs, R.string.about);
		AppSettings.applyOrientation(this, prefs);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView)findViewById(R.id.txtVersion)).setText(getString(R.string.version, "1.1"));
		
		final Button btnWebsite;
		final Intent intent;
		
		btnWebsite = (Button)findViewById(R.id.btnWebsite);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ojanenSite)));
		
		if(intent.resolveActivity(getPackageManager()) == null) {
			btnWebsite.setVisibility(View.GONE);
			findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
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
		
		if(AppSettings.sdkLevel >= 26) ApiCompat.disableActionBarTouchFocus(this);
	}
}
