/*
 * Mutable pair of an announcement text and a language id. Both are set by the constructor and can
 * be replaced later through the setters, which check neither value.
 */
package com.valtabex.model;

public class M_Announce {
    private String announce_text;
    private int language_id;

    public M_Announce(String announce_text,int language_id){
        this.announce_text = announce_text;
        this.language_id = language_id;
    }

    public String getAnnounce_text() {
        return announce_text;
    }

    public void setAnnounce_text(String announce_text) {
        this.announce_text = announce_text;
    }

    public int getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(int language_id) {
        this.language_id = language_id;
    }
}
