/*
 * Gson fills these fields from JSON keys of the same names. The counts stay strings, and exp_date
 * is null when its key is absent.
 */
package com.fenvozo.livestore.models;

/**
 * The account the sign-in stored. exp_date is in epoch seconds.
 */
public class LoginModel {
    public String status;
    public String active_cons;
    public String max_connections;
    public Long exp_date;

    public String getStatus() {
        return status;
    }

    public String getActive_cons() {
        return active_cons;
    }

    public String getMax_connections() {
        return max_connections;
    }

    public Long getExp_date() {
        return exp_date;
    }
}
