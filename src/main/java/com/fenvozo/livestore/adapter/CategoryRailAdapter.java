/*
 * Builds one row per category, skipping the first three entries in the category list. Each row
 * holds a clickable title and a horizontal rail of up to 12 movies or series queried from Realm
 * for that category. isSeries chooses the query, the inner adapter, and which host activity
 * (SeriesActivity or MovieActivity) clicks and item callbacks are cast to. isM3u and sortPosition
 * are passed through to the query unchanged.
 */
package com.fenvozo.livestore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.activities.MovieActivity;
import com.fenvozo.livestore.activities.SeriesActivity;
import com.fenvozo.livestore.helper.RealmController;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.view.LiveHorizontalGridView;

import io.realm.RealmResults;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class CategoryRailAdapter extends RecyclerView.Adapter<CategoryRailAdapter.RailViewHolder> {
    public Activity activity;
    public boolean isSeries, isM3u;
    public int sortPosition;
    public List categories;

    public CategoryRailAdapter(Activity activity, List categories, boolean isSeries, boolean isM3u, int sortPosition) {
        this.activity = activity;
        this.categories = categories;
        this.isSeries = isSeries;
        this.isM3u = isM3u;
        this.sortPosition = sortPosition;
        // Stable ids are used only in series mode, and the ids are just row positions, so they
        // stay stable only while the category list is unchanged.
        setHasStableIds(isSeries);
    }

    @Override
    public int getItemCount() {
        // The first three categories never get a row. For example, 10 categories give 7 rows.
        // Fewer than three categories give 0 rows instead of a negative count.
        return categories == null ? 0 : Math.max(0, categories.size() - 3);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.landenex.player.R.layout.item_category_rail, parent, false);
        return new RailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RailViewHolder holder, int position) {
        // This maps a row back to its category-list index, so row 0 shows category 3. The same
        // index goes to TitleClick, so the host receives a list index, not a row position.
        int categoryIndex = position + 3;
        CategoryModel category = (CategoryModel) categories.get(categoryIndex);
        holder.title.setText(category.getName() + "  ›");
        holder.title.setOnClickListener(new TitleClick(this, categoryIndex));

        RealmResults results;
        if (isSeries) {
            // A fresh Realm query runs on every bind, including when a recycled row is rebound.
            results = RealmController.with().getSeriesModelsByCategory(category, "", isM3u, sortPosition);
        } else {
            results = RealmController.with().getMovieModelsByCategory(category, "", isM3u, sortPosition);
        }

        int size = results.size();
        // An empty category hides its row but still counts in getItemCount. Returning here leaves
        // the rail's earlier adapter in place, unseen.
        if (size <= 0) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // Visibility must be reset here because a recycled holder may come from a row that was
        // hidden.
        holder.itemView.setVisibility(View.VISIBLE);
        // Only the first 12 results in query order are shown. For example, 40 results give a rail
        // of 12.
        int limit = Math.min(size, 12);
        List limited = results.subList(0, limit);
        ItemCallback callback = new ItemCallback(this);
        RecyclerView.Adapter railAdapter = isSeries
                ? new RecyclerSeriesHomeAdapter(activity, limited, callback)
                : new RecyclerVodHomeAdapter(activity, limited, callback);
        holder.rail.setAdapter(railAdapter);
        // The cache size matches the 12-item cap, so every rail item can stay cached.
        holder.rail.setItemViewCacheSize(12);
    }

    public static class RailViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LiveHorizontalGridView rail;

        public RailViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(com.fenvozo.livestore.R.id.txt_category);
            rail = itemView.findViewById(com.fenvozo.livestore.R.id.recycler_movie);
        }
    }

    /**
     * The click handler keeps the adapter so that it reads isSeries and the host activity when the
     * click happens.
     */
    public static class TitleClick implements View.OnClickListener {
        public CategoryRailAdapter adapter;
        public int categoryIndex;

        public TitleClick(CategoryRailAdapter adapter, int categoryIndex) {
            this.adapter = adapter;
            this.categoryIndex = categoryIndex;
        }

        @Override
        public void onClick(View view) {
            // The host activity must be the type that matches isSeries, or this cast throws a
            // ClassCastException.
            if (adapter.isSeries) {
                ((SeriesActivity) adapter.activity).openRailCategory(categoryIndex);
            } else {
                ((MovieActivity) adapter.activity).openRailCategory(categoryIndex);
            }
        }
    }

    /**
     * This is a Kotlin three-argument callback that the inner rail adapters receive; its arguments
     * are the item, its position and a focus flag.
     */
    public static class ItemCallback implements Function3 {
        public CategoryRailAdapter adapter;

        public ItemCallback(CategoryRailAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Object invoke(Object object, Object position, Object focused) {
            // The host is called only when the third argument is true; false calls do nothing.
            // Unit is returned in every case, as a Kotlin Function3 caller expects.
            if ((Boolean) focused) {
                int itemPosition = (Integer) position;
                if (adapter.isSeries) {
                    ((SeriesActivity) adapter.activity).openRailSeries((SeriesModel) object, itemPosition);
                } else {
                    ((MovieActivity) adapter.activity).openRailMovie((MovieModel) object, itemPosition);
                }
            }
            return Unit.INSTANCE;
        }
    }
}
