/*
 * Loads a TMDB backdrop image into an ImageView, found either by TMDB id or by title search. Both
 * paths build a cache key, tag the view with it, and either serve a cached URL at once or fire an
 * async Retrofit request whose callback stores the w780 image URL and hands it to Glide. CACHE
 * keeps an empty string for a known miss, which stops later requests for that key, while a network
 * failure stores nothing. The view tag keeps a late response from painting a view that has since
 * been given a different key.
 */
package com.fenvozo.livestore.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvozo.livestore.apps.Constants;
import com.fenvozo.livestore.models.TMDBResponse;
import com.fenvozo.livestore.models.TMDBSearchResponse;
import com.fenvozo.livestore.remote.APIService;
import com.fenvozo.livestore.remote.RetroClass;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TmdbBackdropLoader {
    /**
     * Keys are "movie:" or "tv:" plus the id, or "movie:q:" or "tv:q:" plus the cleaned title, so
     * id and title lookups never share an entry; values are full image URLs, or "" for a miss.
     */
    public static final Map<String, String> CACHE = new HashMap<>();
    private static final APIService MOVIE_SERVICE = RetroClass.getAPIService(Constants.IMDB_API);
    private static final APIService SERIES_SERVICE = RetroClass.getAPIService(Constants.IMDB_API_SERIES);

    private TmdbBackdropLoader() {}

    public static void load(ImageView imageView, String tmdbId, boolean isSeries) {
        if (imageView == null || tmdbId == null) return;

        String id = tmdbId.trim();
        if (id.isEmpty()) return;

        final String key = (isSeries ? "tv:" : "movie:") + id;
        // Set before the cache check, so a response still pending from an earlier key for this
        // view sees a different tag and is not drawn.
        imageView.setTag(key);

        // A cached "" returns without loading or requesting, so a known miss keeps whatever image
        // the view already shows.
        if (CACHE.containsKey(key)) {
            String cached = CACHE.get(key);
            if (cached != null && !cached.isEmpty()) {
                loadInto(imageView, cached);
            }
            return;
        }

        // The trimmed id plus the key and language parameters form the argument to getRSS; an id
        // of " 550 " is sent as 550.
        String url = id + "?api_key=YOUR_TMDB_API_KEY&language=en-US";
        APIService service = isSeries ? SERIES_SERVICE : MOVIE_SERVICE;

        try {
            service.getRSS(url).enqueue(new Callback<TMDBResponse>() {
                @Override
                public void onResponse(Call<TMDBResponse> call, Response<TMDBResponse> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        CACHE.put(key, "");
                        return;
                    }

                    TMDBResponse data = response.body();
                    String backdropPath = data.getBackdrop_path();
                    if (backdropPath == null || backdropPath.isEmpty()) {
                        CACHE.put(key, "");
                        return;
                    }

                    // The full URL is cached, so a later hit skips both the request and this join.
                    String backdropUrl = "https://image.tmdb.org/t/p/w780" + backdropPath;
                    CACHE.put(key, backdropUrl);

                    // Only draws if the view still carries this key; the URL stays cached for the
                    // next call either way.
                    Object current = imageView.getTag();
                    if (key.equals(current)) {
                        loadInto(imageView, backdropUrl);
                    }
                }

                @Override
                public void onFailure(Call<TMDBResponse> call, Throwable t) {
                    // A network failure is no known miss, so a later call asks again.
                }
            });
        } catch (Exception e) {
            // A request that cannot even be queued is cached as a miss, unlike onFailure, so this
            // key is not requested again.
            CACHE.put(key, "");
        }
    }

    public static void loadInto(ImageView imageView, String backdropUrl) {
        // Glide.with(imageView) ties the load to the view, and into replaces any earlier load
        // still running on it.
        Glide.with(imageView).load(backdropUrl).into(imageView);
    }

    /**
     * Looks up the backdrop by title when a title is given, otherwise by TMDB id.
     */
    public static void loadWithTitle(ImageView imageView, String tmdbId, String title, boolean isSeries) {
        // A null or whitespace-only title falls through to the id lookup.
        if (title != null) {
            String cleanTitle = title.trim();
            if (!cleanTitle.isEmpty()) {
                search(imageView, cleanTitle, isSeries);
                return;
            }
        }
        load(imageView, tmdbId, isSeries);
    }

    private static void search(ImageView imageView, String title, boolean isSeries) {
        if (imageView == null || title == null) return;

        // Remove only a trailing "(yyyy)" year from the title.
        String cleanTitle = title.trim().replaceAll("\\s*\\(\\d{4}\\)\\s*$", "").trim();
        if (cleanTitle.isEmpty()) return;

        final String key = (isSeries ? "tv:q:" : "movie:q:") + cleanTitle;
        imageView.setTag(key);

        if (CACHE.containsKey(key)) {
            String cached = CACHE.get(key);
            if (cached != null && !cached.isEmpty()) {
                loadInto(imageView, cached);
            }
            return;
        }

        try {
            // Encodes the cleaned title for the query, so "Star Wars" becomes "Star+Wars"; with
            // the year gone, "Heat (1995)" and "Heat" share one cache entry and one request.
            String encodedTitle = URLEncoder.encode(cleanTitle, "UTF-8");
            String url;
            if (isSeries) {
                url = "https://api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&language=en-US&include_adult=false&query=" + encodedTitle;
            } else {
                url = "https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&language=en-US&include_adult=false&query=" + encodedTitle;
            }

            APIService service = isSeries ? SERIES_SERVICE : MOVIE_SERVICE;
            service.getTmdbSeriesSearch(url).enqueue(new Callback<TMDBSearchResponse>() {
                @Override
                public void onResponse(Call<TMDBSearchResponse> call, Response<TMDBSearchResponse> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        CACHE.put(key, "");
                        return;
                    }

                    TMDBSearchResponse searchResponse = response.body();
                    if (searchResponse.getResults() == null || searchResponse.getResults().isEmpty()) {
                        CACHE.put(key, "");
                        return;
                    }

                    // Use the first search result.
                    String backdropPath = searchResponse.getResults().get(0).getBackdrop_path();
                    if (backdropPath == null || backdropPath.isEmpty()) {
                        CACHE.put(key, "");
                        return;
                    }

                    String backdropUrl = "https://image.tmdb.org/t/p/w780" + backdropPath;
                    CACHE.put(key, backdropUrl);

                    // As in load, the image is drawn only while the view still carries this title
                    // key.
                    Object current = imageView.getTag();
                    if (key.equals(current)) {
                        loadInto(imageView, backdropUrl);
                    }
                }

                @Override
                public void onFailure(Call<TMDBSearchResponse> call, Throwable t) {
                    // A network failure is no known miss, so a later call asks again.
                }
            });
        } catch (Exception e) {
            // A request that cannot be queued is cached as a miss, so this title is not searched
            // again.
            CACHE.put(key, "");
        }
    }
}
