/*
 * Restarts the activity when the saved volume, or below API 33 the saved language, changed while
 * it was out of focus, and reapplies settings each time focus returns. Both values are captured
 * from preferences in onCreate and compared on later focus gains.
 */
package com.norriren.hairclipperlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class BaseActivity extends Activity {

    private SharedPreferences preferences;
    private boolean hasFocused = false;
    private int savedVolume;
    private int savedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
        if (AppSettings.sdkLevel < 33) savedLanguage = preferences.getInt("lang", -1);
        savedVolume = preferences.getInt("volume", AppSettings.VOLUME_DEFAULT);
        hasFocused = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

            super.onWindowFocusChanged(hasFocus);

            // The first focus gain after creation is skipped, because hasFocused is still false
            // then.
            if (hasFocused && hasFocus)
            {
                 // && binds tighter than ||, so language counts only below API 33, while a volume
                 // change always restarts.
                 if (AppSettings.sdkLevel < 33 && savedLanguage != preferences.getInt("lang", -1) ||
                    savedVolume != preferences.getInt("volume", AppSettings.VOLUME_DEFAULT)) {
                // Restart so the changed language or volume takes effect
                startActivity(new Intent(this, this.getClass()));
                finish();
            }
            AppSettings.applySettings(this, preferences);
        }
        hasFocused = true;
    }

}
