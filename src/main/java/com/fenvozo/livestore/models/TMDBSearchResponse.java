/*
 * Wraps the list of search results and offers only a getter, which returns that list directly.
 */
package com.fenvozo.livestore.models;

import java.util.List;

public class TMDBSearchResponse {
    private List<TMDBResponse> results;

    public List<TMDBResponse> getResults() { return results; }


}
