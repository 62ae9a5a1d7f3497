/*
 * Wraps single platform calls that need a newer SDK than the minimum, each tagged with the API
 * level it uses, so other classes call these static helpers instead of the APIs directly. Language
 * is handled two ways: setApplicationLanguage and getApplicationLanguageTags go through
 * LocaleManager, while setConfigurationLocale changes a Configuration only below API 33. The class
 * also keeps one shared AudioAttributes instance for media playback.
 */
package com.norriren.hairclipperlite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * Compatibility wrappers for system APIs introduced after the app's minimum SDK.
 */
class ApiCompat {
    /**
     * Held as Object and cast on use; built on the first configureAudioAttributes call and then
     * reused for every player.
     */
    private static Object audioAttributes = null;

    /**
     * SdkLevel calls this inside a catch for VerifyError and, when that is thrown, parses
     * Build.VERSION.SDK instead.
     */
    @TargetApi(4)
    static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @TargetApi(33)
    static String getApplicationLanguageTags(Context context) {
        // Returns the app-specific locales set through LocaleManager as language tags.
        return context.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags();
    }

    @TargetApi(33)
    static void setApplicationLanguage(Context context, int language) {
        // LANG_ENGLISH selects English, LANG_SPANISH Spanish, and any other value clears the app
        // locale so the system language applies.
        if (language == AppSettings.LANG_ENGLISH) context.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("en"));
        else if (language == AppSettings.LANG_SPANISH) context.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("es"));
        else context.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.getEmptyLocaleList());
    }

    @TargetApi(9)
    static void applyPreferences(SharedPreferences.Editor editor) {
        editor.apply();
    }

    @TargetApi(17)
    static void setConfigurationLocale(Configuration configuration, Locale locale) {
        // From API 33 on this does nothing, leaving the locale to setApplicationLanguage and
        // LocaleManager.
        if (AppSettings.sdkLevel < 33) configuration.setLocale(locale);
    }

    @TargetApi(21)
    static void configureAudioAttributes(MediaPlayer player) {
        if(audioAttributes == null)
            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();

        player.setAudioAttributes((AudioAttributes)audioAttributes);
    }

    @TargetApi(17)
    static void setViewLabelFor(View view, int id) {
        view.setLabelFor(id);
    }

    @TargetApi(11)
    static boolean isActivityChangingConfigurations(Activity activity) {
        return activity.isChangingConfigurations();

    }

    @TargetApi(5)
    static boolean hasSystemFeature(PackageManager packageManager, String feature) {
        return packageManager.hasSystemFeature(feature);
    }

    /**
     * Stops the system action bar views from blocking focus while in touch mode.
     * Any failure is ignored.
     */
    @TargetApi(26)
    static void disableActionBarTouchFocus(Activity activity) {
        try {
            // Only disable touch focus on the action bar container and bar themselves.
            int actionBarContainerId =
                    activity.getResources().getIdentifier(
                            "action_bar_container", "id", "android");

            int actionBarId =
                    activity.getResources().getIdentifier(
                            "action_bar", "id", "android");

            // getIdentifier returns 0 when the name is not found, so each view is looked up only
            // when its id resolved; a null view or one that is not a ViewGroup throws and is
            // swallowed by the catch below.
            if (actionBarContainerId != 0) {
                ((ViewGroup) activity.findViewById(actionBarContainerId))
                        .setTouchscreenBlocksFocus(false);
            }
            if (actionBarId != 0) {
                ((ViewGroup) activity.findViewById(actionBarId))
                        .setTouchscreenBlocksFocus(false);
            }
        } catch (Exception ignored) {
        }
    }
}
