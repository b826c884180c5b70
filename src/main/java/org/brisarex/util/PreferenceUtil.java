/*
 * Reads and writes two values in the app's default SharedPreferences: whether the guide still
 * needs showing, and a stored mobiles string.
 */
package org.brisarex.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.brisarex.BaseApplication;

public final class PreferenceUtil {

    public static void markGuideShown() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.get());
        // apply() updates memory at once and writes to disk in the background, so shouldShowGuide
        // sees false right away.
        sp.edit().putBoolean("show_guide", false).apply();
    }

    public static boolean shouldShowGuide() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.get());
        return sp.getBoolean("show_guide", true);
    }

    public static String getMobiles() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.get());
        // null until setMobiles has stored a value.
        return sp.getString("mobiles", null);
    }

    public static void setMobiles(String mobiles) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.get());
        sp.edit().putString("mobiles", mobiles).apply();
    }

}
