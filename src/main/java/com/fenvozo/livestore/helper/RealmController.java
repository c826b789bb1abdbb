/*
 * Holds the movie and series catalogue as public lists in one lazily created instance, which every
 * screen and test reaches through with(). Both query methods run byCategory. It filters a list by
 * category link and by a case-insensitive name search, then may sort by name. Each call returns a
 * new results list, but the models in it are the same objects stored here.
 */
package com.fenvozo.livestore.helper;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The catalogue, kept in memory. The full program's sign-in sync fills it; this part only reads
 * it. Each category list starts with the three fixed entries All, Favourites and Recent.
 */
public class RealmController {
    private static RealmController instance;
    /**
     * fixedCategories runs once for each list, so the movie and series lists never share
     * CategoryModel objects.
     */
    public List<CategoryModel> movieCategories = fixedCategories();
    public List<CategoryModel> seriesCategories = fixedCategories();
    public List<MovieModel> movies = new ArrayList<>();
    public List<SeriesModel> series = new ArrayList<>();

    public static RealmController with() {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    private static List<CategoryModel> fixedCategories() {
        List<CategoryModel> categories = new ArrayList<>();
        categories.add(new CategoryModel("all", "All"));
        categories.add(new CategoryModel("favourites", "Favourites"));
        categories.add(new CategoryModel("recent", "Recent"));
        return categories;
    }

    public RealmResults<MovieModel> getMovieModelsByCategory(CategoryModel category, String search, boolean isM3u, int sortPosition) {
        return byCategory(movies, category, search, isM3u, sortPosition);
    }

    public RealmResults<SeriesModel> getSeriesModelsByCategory(CategoryModel category, String search, boolean isM3u, int sortPosition) {
        return byCategory(series, category, search, isM3u, sortPosition);
    }

    /**
     * An M3U playlist links items by category name, other sources by category id. Sort position 1
     * orders names A-Z and 2 Z-A, ignoring case; 0 keeps the stored order.
     */
    private static <T extends MovieModel> RealmResults<T> byCategory(List<T> items, CategoryModel category, String search, boolean isM3u, int sortPosition) {
        RealmResults<T> results = new RealmResults<>();
        // A null search acts like an empty one, and contains("") is true for any name, so with no
        // search every item of the category is kept.
        String text = search == null ? "" : search.toLowerCase(Locale.ROOT);
        String wanted = isM3u ? category.getName() : category.getId();
        for (T model : items) {
            String link = isM3u ? model.getCategory_name() : model.getCategory_id();
            // Items whose link differs, or whose name is null, are dropped. Take category id "2"
            // with name "Drama". With isM3u false, banana (id 2) is kept and cherry (id 9) is not.
            // With isM3u true, cherry (name Drama) is kept and banana (name Other) is not.
            if (wanted != null && wanted.equals(link) && model.getName() != null
                    && model.getName().toLowerCase(Locale.ROOT).contains(text)) {
                results.add(model);
            }
        }
        if (sortPosition == 1 || sortPosition == 2) {
            Comparator<MovieModel> byName = new Comparator<MovieModel>() {
                @Override
                public int compare(MovieModel left, MovieModel right) {
                    return left.getName().compareToIgnoreCase(right.getName());
                }
            };
            // Collections.sort is stable, so equal names keep their stored order. Comparing
            // without case puts Apple before banana before Big Apple, and sort position 2 reverses
            // that.
            Collections.sort(results, sortPosition == 1 ? byName : Collections.reverseOrder(byName));
        }
        return results;
    }
}
