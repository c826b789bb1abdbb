/*
 * Holds the TMDB API roots for movies and for series, each ending in a slash.
 */
package com.fenvozo.livestore.apps;

/**
 * Base addresses of the TMDB API.
 */
public final class Constants {
    public static final String IMDB_API = "https://api.themoviedb.org/3/movie/";
    public static final String IMDB_API_SERIES = "https://api.themoviedb.org/3/tv/";

    private Constants() {}
}
