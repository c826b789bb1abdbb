/*
 * Builds the launcher screen and routes its buttons. onCreate labels the five buttons through
 * LandeNexLocalization, posts a LandeNexVersionPatcher.ApplyRunnable for when the window's views
 * are attached, and starts an update check. The click handlers start MovieActivity, SeriesActivity
 * or SportActivity, or run the check again with true. chooseLanguage is the one path that changes
 * state: it stores a language code through PreferenceHelper and calls recreate(), so onCreate runs
 * again and every label is looked up anew.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvozo.livestore.SportActivity;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.LanguageModel;
import com.fenvozo.livestore.utils.LandeNexLanguageComparator;
import com.fenvozo.livestore.utils.LandeNexLocalization;
import com.fenvozo.livestore.utils.LandeNexVersionPatcher;
import com.landenex.player.R;
import com.landenex.update.LandeNexUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The launcher screen: clock, version, account and device labels, and the buttons that open
 * movies, series and sport, check for an update and choose the language.
 */
public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The first string of each pair is the button's id name and the second a text key. The
        // dialog title below passes getText the same bs_language key, so buttons and dialog follow
        // whatever language is stored when onCreate runs.
        LandeNexLocalization.setText(this, "btn_movies", "bs_movies");
        LandeNexLocalization.setText(this, "btn_series", "bs_series");
        LandeNexLocalization.setText(this, "btn_sport", "bs_sport");
        LandeNexLocalization.setText(this, "btn_update", "bs_update");
        LandeNexLocalization.setText(this, "btn_language", "bs_language");
        // Posting to the decor view delays the runnable until the current main-thread work is done
        // and the inflated layout is attached.
        getWindow().getDecorView().post(new LandeNexVersionPatcher.ApplyRunnable(this));
        LandeNexUpdater.check(this, false);
    }

    public void openMovies(View view) {
        startActivity(new Intent(this, MovieActivity.class));
    }

    public void openSeries(View view) {
        startActivity(new Intent(this, SeriesActivity.class));
    }

    public void openSport(View view) {
        startActivity(new Intent(this, SportActivity.class));
    }

    public void checkUpdate(View view) {
        LandeNexUpdater.check(this, true);
    }

    /**
     * Lists the languages that ship strings, each under its own name. A choice is stored and the
     * screen is made again in that language.
     */
    public void chooseLanguage(View view) {
        // The list is final because the click listener reads it. The names array is filled from it
        // only after sorting, so index which in the dialog is the same index in this list.
        final List<LanguageModel> languages = new ArrayList<>();
        for (String code : getResources().getStringArray(R.array.language_codes)) {
            Locale locale = new Locale(code);
            languages.add(new LanguageModel(code, locale.getDisplayLanguage(locale)));
        }
        Collections.sort(languages, new LandeNexLanguageComparator());
        String[] names = new String[languages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(LandeNexLocalization.getText(this, "bs_language"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PreferenceHelper(HomeActivity.this).setSharedPreferenceLanguageCode(languages.get(which).getCode());
                        recreate();
                    }
                })
                .show();
    }
}
