/*
 * Carries what the screens use: the name that is shown and searched, the two category links that
 * byCategory compares, and the TMDB id for the backdrop lookup, which may be empty. The fields are
 * public and mutable.
 */
package com.fenvozo.livestore.models;

/**
 * A movie of the catalogue. category_id links it to a category, category_name does so in an M3U
 * playlist.
 */
public class MovieModel {
    public String name;
    public String category_id;
    public String category_name;
    public String tmdb_id;

    public MovieModel(String name, String category_id, String category_name, String tmdb_id) {
        this.name = name;
        this.category_id = category_id;
        this.category_name = category_name;
        this.tmdb_id = tmdb_id;
    }

    public String getName() {
        return name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getTmdb_id() {
        return tmdb_id;
    }
}
