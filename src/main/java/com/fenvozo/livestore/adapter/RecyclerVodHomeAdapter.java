/*
 * Binds a raw list of MovieModel items, series included, to rows that are each a single TextView.
 * Clicks and focus changes go to one three-argument callback.
 */
package com.fenvozo.livestore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.MovieModel;

import java.util.List;

import kotlin.jvm.functions.Function3;

/**
 * Shows movies by name. A click calls the callback with (movie, position, true), a focus change
 * with (movie, position, hasFocus).
 */
public class RecyclerVodHomeAdapter extends RecyclerView.Adapter<RecyclerVodHomeAdapter.ItemViewHolder> {
    public Activity activity;
    public List items;
    public Function3 callback;

    public RecyclerVodHomeAdapter(Activity activity, List items, Function3 callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the item_rail layout must be a TextView, because ItemViewHolder casts the
        // whole item view to one.
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(com.landenex.player.R.layout.item_rail, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Each listener captures the item this row held when it was last bound. The position, by
        // contrast, is read when the event fires, and after a removal it can be
        // RecyclerView.NO_POSITION.
        final Object item = items.get(position);
        // Every item must be a MovieModel or a subclass of it, or this cast fails.
        holder.name.setText(((MovieModel) item).getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.invoke(item, holder.getAdapterPosition(), true);
            }
        });
        holder.name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                callback.invoke(item, holder.getAdapterPosition(), hasFocus);
            }
        });
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView;
        }
    }
}
