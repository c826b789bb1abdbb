/*
 * Adds nothing to RecyclerVodHomeAdapter. Binding casts each item to MovieModel, and that cast
 * holds for SeriesModel items because they extend it.
 */
package com.fenvozo.livestore.adapter;

import android.app.Activity;

import java.util.List;

import kotlin.jvm.functions.Function3;

/**
 * Shows series by name, as RecyclerVodHomeAdapter shows movies.
 */
public class RecyclerSeriesHomeAdapter extends RecyclerVodHomeAdapter {
    public RecyclerSeriesHomeAdapter(Activity activity, List items, Function3 callback) {
        super(activity, items, callback);
    }
}
