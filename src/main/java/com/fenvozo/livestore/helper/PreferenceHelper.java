/*
 * Wraps one private SharedPreferences file. Every instance, whatever context opens it, reads and
 * writes the same keys, so a value set on one screen is seen on the next.
 */
package com.fenvozo.livestore.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.LoginModel;
import com.google.gson.Gson;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceHelper {
    public static final String PREFERENCES = "landenex_preferences";
    public static final String LANGUAGE_CODE = "language_code";
    /**
     * The sign-in stores the account here as Gson JSON.
     */
    public static final String LOGIN_MODEL = "login_model";
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getSharedPreferenceLanguageCode() {
        return preferences.getString(LANGUAGE_CODE, "");
    }

    public void setSharedPreferenceLanguageCode(String code) {
        // apply() updates the in-memory values at once and writes to disk later, so a recreate()
        // right after this call already reads the new code.
        preferences.edit().putString(LANGUAGE_CODE, code).apply();
    }

    /**
     * Null when no account is stored.
     */
    public LoginModel getSharedPreferenceLoginModel() {
        String json = preferences.getString(LOGIN_MODEL, null);
        // A new Gson is built on each call, and stored JSON that does not parse makes fromJson
        // throw.
        return json == null ? null : new Gson().fromJson(json, LoginModel.class);
    }

    public boolean getSharedPreferenceIsM3u() {
        return preferences.getBoolean("is_m3u", false);
    }

    public int getSharedPreferenceSortPosition() {
        return preferences.getInt("sort_position", 0);
    }
}
