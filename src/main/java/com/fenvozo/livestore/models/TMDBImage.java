/*
 * Holds one image entry, its file path and language code, and exposes them through getters.
 */
package com.fenvozo.livestore.models;

public class TMDBImage {
    public String file_path;
    public String iso_639_1;

    public String getFile_path() {
        return file_path;
    }

    public String getIso_639_1() {
        return iso_639_1;
    }
}
