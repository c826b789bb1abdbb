/*
 * Sets isSeries before super.onCreate, so MovieActivity builds its rails, queries and backdrop
 * lookups from the series side. openRailSeries can reuse openItem because a SeriesModel is a
 * MovieModel.
 */
package com.fenvozo.livestore.activities;

import android.os.Bundle;

import com.fenvozo.livestore.models.SeriesModel;

/**
 * Series rails: the movie screen over the series catalogue.
 */
public class SeriesActivity extends MovieActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSeries = true;
        super.onCreate(savedInstanceState);
    }

    public void openRailSeries(SeriesModel series, int position) {
        openItem(series);
    }
}
