/*
 * Gson sets backdrop_path from the matching JSON key, and it stays null when that key is absent.
 */
package com.fenvozo.livestore.models;

/**
 * A TMDB movie or series; the field name matches the JSON key.
 */
public class TMDBResponse {
    public String backdrop_path;

    public String getBackdrop_path() {
        return backdrop_path;
    }
}
