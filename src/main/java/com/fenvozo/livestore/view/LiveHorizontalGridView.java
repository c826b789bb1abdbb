/*
 * Sets a horizontal, non-reversed LinearLayoutManager in its only constructor. That is the
 * two-argument constructor layout inflation calls, so every instance declared in XML scrolls
 * sideways.
 */
package com.fenvozo.livestore.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that lays its items out in one horizontal row.
 */
public class LiveHorizontalGridView extends RecyclerView {
    public LiveHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
