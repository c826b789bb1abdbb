/*
 * Subclassing MovieModel lets series go through the same queries, adapters and openItem as movies.
 */
package com.fenvozo.livestore.models;

/**
 * A series of the catalogue, with the same fields as a movie.
 */
public class SeriesModel extends MovieModel {
    public SeriesModel(String name, String category_id, String category_name, String tmdb_id) {
        super(name, category_id, category_name, tmdb_id);
    }
}
