/*
 * Exposes a single public, mutable static string holding an API base address.
 */
package com.Renromex.Config;

public class TvApi {
    public static String mApiUrl = "http://panel.example:9899/api/";
}
