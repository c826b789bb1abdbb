/*
 * Exercises the movie and series screens, the RealmController queries and TmdbBackdropLoader's
 * CACHE under Robolectric. RealmController.with() keeps one instance and CACHE is shared, so setup
 * first trims both category lists to their three fixed entries and empties the models and the
 * cache. row() idles the main looper before asking for a laid-out holder. waitForCache hands
 * Launcher.settle a condition that holds once a key is cached.
 */
package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenvozo.livestore.activities.MovieActivity;
import com.fenvozo.livestore.activities.SeriesActivity;
import com.fenvozo.livestore.adapter.CategoryRailAdapter;
import com.fenvozo.livestore.helper.RealmController;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.utils.TmdbBackdropLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RailsTest {
    private final RealmController realm = RealmController.with();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        // subList(3, size).clear() removes every category after All, Favourites and Recent, so
        // categories added by an earlier test are gone.
        realm.movieCategories.subList(3, realm.movieCategories.size()).clear();
        realm.seriesCategories.subList(3, realm.seriesCategories.size()).clear();
        realm.movies.clear();
        realm.series.clear();
        TmdbBackdropLoader.CACHE.clear();
    }

    private static CategoryRailAdapter.RailViewHolder row(MovieActivity activity, int position) {
        // Without idling, pending layout may not have run, and findViewHolderForAdapterPosition
        // returns null for a holder that is not laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (CategoryRailAdapter.RailViewHolder) activity.list.findViewHolderForAdapterPosition(position);
    }

    private static void waitForCache(final String key) throws Exception {
        Launcher.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TmdbBackdropLoader.CACHE.containsKey(key);
            }
        });
    }

    @Test
    public void movieRailsOpenCategoriesAndBackdrops() throws Exception {
        realm.movieCategories.add(new CategoryModel("1", "Action"));
        realm.movieCategories.add(new CategoryModel("2", "Drama"));
        // Action gets 13 movies: Heat with TMDB id 949, and twelve with no id. Drama gets none.
        realm.movies.add(new MovieModel("Heat (1995)", "1", "Action", "949"));
        for (int i = 1; i <= 12; i++) {
            realm.movies.add(new MovieModel("Action " + i, "1", "Action", ""));
        }
        final MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().get();
        // There are two rails, one for each added category; the fixed entries get none.
        assertEquals(2, activity.adapter.getItemCount());
        CategoryRailAdapter.RailViewHolder action = row(activity, 0);
        assertEquals("Action  ›", action.title.getText().toString());
        // The rail shows 12 of Action's 13 movies, while the grid opened further down shows all
        // 13.
        assertEquals(12, action.rail.getAdapter().getItemCount());
        // Drama has no movies, so its row exists but is GONE.
        assertEquals(View.GONE, row(activity, 1).itemView.getVisibility());

        action.rail.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Heat (1995)", activity.title.getText().toString());
        Launcher.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.backdrop.getDrawable() != null;
            }
        });
        // The cache key is built from the title with its year dropped, not from the id 949.
        assertEquals("https://image.tmdb.org/t/p/w780/heat.png", TmdbBackdropLoader.CACHE.get("movie:q:Heat"));

        // Clicking the rail title opens the category grid, which replaces the rails in the same
        // list.
        action.title.performClick();
        assertEquals("Action", activity.title.getText().toString());
        assertEquals(13, activity.list.getAdapter().getItemCount());
    }

    @Test
    public void seriesRailOpensTheSeries() throws Exception {
        realm.seriesCategories.add(new CategoryModel("7", "Crime"));
        realm.series.add(new SeriesModel("Breaking Bad", "7", "Crime", "1396"));
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        row(activity, 0).rail.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Breaking Bad", activity.title.getText().toString());
        // Series use the tv prefix in their cache keys.
        waitForCache("tv:q:Breaking Bad");
        assertEquals("https://image.tmdb.org/t/p/w780/breaking-bad.png", TmdbBackdropLoader.CACHE.get("tv:q:Breaking Bad"));
    }

    private static List<String> names(List<? extends MovieModel> models) {
        List<String> names = new ArrayList<>();
        for (MovieModel model : models) {
            names.add(model.getName());
        }
        return names;
    }

    @Test
    public void queriesMatchByIdOrPlaylistNameSearchAndSort() {
        CategoryModel drama = new CategoryModel("2", "Drama");
        realm.movies.add(new MovieModel("banana", "2", "Other", ""));
        realm.movies.add(new MovieModel("Apple", "2", "Other", ""));
        realm.movies.add(new MovieModel("cherry", "9", "Drama", ""));
        realm.movies.add(new MovieModel("Big Apple", "2", "Drama", ""));

        // Drama has id 2 and name Drama. By id it matches banana, Apple and Big Apple in stored
        // order; by playlist name it matches cherry and Big Apple.
        assertEquals(Arrays.asList("banana", "Apple", "Big Apple"), names(realm.getMovieModelsByCategory(drama, "", false, 0)));
        assertEquals(Arrays.asList("cherry", "Big Apple"), names(realm.getMovieModelsByCategory(drama, "", true, 0)));
        // The search ignores case, so aPPLE matches Apple and Big Apple but not banana.
        assertEquals(Arrays.asList("Apple", "Big Apple"), names(realm.getMovieModelsByCategory(drama, "aPPLE", false, 0)));
        assertEquals(Arrays.asList("Apple", "banana", "Big Apple"), names(realm.getMovieModelsByCategory(drama, "", false, 1)));
        // Sort 1 compares names without case, giving apple, then banana, then big apple; sort 2
        // reverses that order.
        assertEquals(Arrays.asList("Big Apple", "banana", "Apple"), names(realm.getMovieModelsByCategory(drama, "", false, 2)));
    }

    @Test
    public void backdropMissesAreCachedAndTrailingYearRemoved() throws Exception {
        ImageView view = Robolectric.buildActivity(MovieActivity.class).setup().get().backdrop;
        // Spaces around the id are trimmed in the key, and a miss is cached as an empty string.
        TmdbBackdropLoader.load(view, " 424242 ", false);
        waitForCache("movie:424242");
        assertEquals("", TmdbBackdropLoader.CACHE.get("movie:424242"));

        TmdbBackdropLoader.loadWithTitle(view, "", "Nothing Like It", true);
        waitForCache("tv:q:Nothing Like It");
        assertEquals("", TmdbBackdropLoader.CACHE.get("tv:q:Nothing Like It"));

        TmdbBackdropLoader.loadWithTitle(view, "603", " The Matrix (1999) ", false);
        // By the time loadWithTitle returns, the view's tag is already the key built from the
        // trimmed title without its year, even though id 603 is given.
        assertEquals("movie:q:The Matrix", view.getTag());
        waitForCache("movie:q:The Matrix");
        assertEquals("https://image.tmdb.org/t/p/w780/matrix.png", TmdbBackdropLoader.CACHE.get("movie:q:The Matrix"));

        TmdbBackdropLoader.load(view, "603", false);
        waitForCache("movie:603");
        // The lookup by id reaches the same image, cached under its own key.
        assertEquals("https://image.tmdb.org/t/p/w780/matrix.png", TmdbBackdropLoader.CACHE.get("movie:603"));
    }
}
