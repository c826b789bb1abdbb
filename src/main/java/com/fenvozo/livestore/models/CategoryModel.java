/*
 * Pairs the id that non-M3U items link to with the name that M3U items link to, which is also the
 * text shown as the rail title.
 */
package com.fenvozo.livestore.models;

/**
 * A movie or series category of the catalogue.
 */
public class CategoryModel {
    public String id;
    public String name;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
