package com.valtabex.model;

/**
 * A language id of the server and the voice that calls in it.
 */
public class M_Lang {
    private String lang_id;
    private String lang_value;

    public String getLang_id() {
        return lang_id;
    }

    public String getLang_value() {
        return lang_value;
    }
}
