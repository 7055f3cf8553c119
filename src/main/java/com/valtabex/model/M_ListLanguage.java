package com.valtabex.model;

/**
 * One language the server offers: its code (e.g. "th") and its display name.
 */
public class M_ListLanguage {
    private String language_code;
    private String language_name;

    public String getLanguage_code() {
        return language_code;
    }

    public String getLanguage_name() {
        return language_name;
    }
}
