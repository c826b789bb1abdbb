/*
 * Declares Retrofit GET calls whose whole address comes from the @Url argument. A relative address
 * resolves against the base URL, and the converter parses each reply.
 */
package com.fenvozo.livestore.remote;

import com.fenvozo.livestore.models.TMDBResponse;
import com.fenvozo.livestore.models.TMDBSearchResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * TMDB requests. Each takes its address relative to the service's base URL, or a full one.
 */
public interface APIService {
    @GET
    Call<TMDBResponse> getRSS(@Url String url);

    @GET
    Call<TMDBSearchResponse> getTmdbSeriesSearch(@Url String url);
}
