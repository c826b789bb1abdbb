/*
 * Holds a list of logo images and returns it as-is through a getter, possibly null.
 */
package com.fenvozo.livestore.models;

import java.util.List;

public class TMDBImages {
    public List<TMDBImage> logos;

    public List<TMDBImage> getLogos() {
        return logos;
    }
}
