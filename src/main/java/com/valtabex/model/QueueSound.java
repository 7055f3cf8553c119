/*
 * Public-field record of one sound to play for a queue: its id, sound name, order flag and up to
 * two languages.
 */
package com.valtabex.model;

public class QueueSound {
    public String queue_sound;
    public int queue_id;
    public boolean isOrder = false;
    public String lang_id = "1";
    public String lang = "TH";
    public String lang_id_2 = "0";
    public String lang_2 = "None";
    /**
     * Leaves the language fields at their defaults: first language id "1" labelled TH, and second
     * language "0" labelled "None".
     */
    public QueueSound(int queue_id, String queue_sound, boolean isOrder) {
        this.queue_id = queue_id;
        this.queue_sound = queue_sound;
        this.isOrder = isOrder;
    }
    public QueueSound(int queue_id, String queue_sound, boolean isOrder, String lang_id, String lang, String lang_id_2, String lang_2) {
        this.queue_id = queue_id;
        this.queue_sound = queue_sound;
        this.isOrder = isOrder;
        this.lang_id = lang_id;
        this.lang = lang;
        this.lang_id_2 = lang_id_2;
        this.lang_2 = lang_2;
    }
}
