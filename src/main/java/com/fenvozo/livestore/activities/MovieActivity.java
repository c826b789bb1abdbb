/*
 * Shows the movie catalogue as one rail per category and switches to a grid or a backdrop on
 * demand. onCreate reads the M3U flag and the sort position once, then hands RealmController's
 * category list to a CategoryRailAdapter in a vertical list. openRailCategory reuses the same
 * RecyclerView for a five-column grid of one category's items, with a callback tied to the rail
 * adapter. openItem shows a picked item's name and asks TmdbBackdropLoader for its backdrop.
 * isSeries must be set before onCreate, since it picks the lists, the queries and the kind of
 * lookup.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.adapter.CategoryRailAdapter;
import com.fenvozo.livestore.adapter.RecyclerSeriesHomeAdapter;
import com.fenvozo.livestore.adapter.RecyclerVodHomeAdapter;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.helper.RealmController;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.utils.TmdbBackdropLoader;
import com.landenex.player.R;

import java.util.List;

/**
 * Movie rails, one per category. A category title opens all of its movies as a grid; a picked
 * movie shows its name and its TMDB backdrop. SeriesActivity is the same screen for series.
 */
public class MovieActivity extends Activity {
    /**
     * categories(), both queries and the backdrop lookup read this flag, so SeriesActivity sets it
     * before calling super.onCreate.
     */
    protected boolean isSeries;
    public ImageView backdrop;
    public TextView title;
    public RecyclerView list;
    public CategoryRailAdapter adapter;
    private boolean isM3u;
    private int sortPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        backdrop = findViewById(R.id.img_backdrop);
        title = findViewById(R.id.txt_title);
        list = findViewById(R.id.recycler_category);

        PreferenceHelper preferences = new PreferenceHelper(this);
        isM3u = preferences.getSharedPreferenceIsM3u();
        sortPosition = preferences.getSharedPreferenceSortPosition();
        adapter = new CategoryRailAdapter(this, categories(), isSeries, isM3u, sortPosition);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Returns the singleton's live list, not a copy, with the fixed entries included. An index
     * passed to openRailCategory therefore counts those entries too.
     */
    private List<CategoryModel> categories() {
        return isSeries ? RealmController.with().seriesCategories : RealmController.with().movieCategories;
    }

    public void openRailCategory(int index) {
        CategoryModel category = categories().get(index);
        title.setText(category.getName());
        // An empty search matches every name, so the grid holds every named item of the category,
        // ordered by sortPosition.
        List items = isSeries
                ? RealmController.with().getSeriesModelsByCategory(category, "", isM3u, sortPosition)
                : RealmController.with().getMovieModelsByCategory(category, "", isM3u, sortPosition);
        CategoryRailAdapter.ItemCallback callback = new CategoryRailAdapter.ItemCallback(adapter);
        list.setLayoutManager(new GridLayoutManager(this, 5));
        list.setAdapter(isSeries
                ? new RecyclerSeriesHomeAdapter(this, items, callback)
                : new RecyclerVodHomeAdapter(this, items, callback));
    }

    public void openRailMovie(MovieModel movie, int position) {
        openItem(movie);
    }

    protected void openItem(MovieModel item) {
        title.setText(item.getName());
        TmdbBackdropLoader.loadWithTitle(backdrop, item.getTmdb_id(), item.getName(), isSeries);
    }
}
