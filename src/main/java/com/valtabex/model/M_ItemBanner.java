/*
 * A getter-only value holder: nothing in the class sets its fields, so they are filled from
 * outside, and being Serializable lets an instance pass through Java serialization.
 */
package com.valtabex.model;

import java.io.Serializable;

/**
 * One banner file of QQShop/log.txt: its slot, play order, dates (yyyy/MM/dd) and status.
 */
public class M_ItemBanner implements Serializable {
    /**
     * A boxed Integer, so it is null when an entry has no order, and unboxing that null into an
     * int throws.
     */
    private Integer order;
    private String start_date;
    private String end_date;
    private String status;
    private String filename;
    private String position;

    public Integer getOrder() {
        return order;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getStatus() {
        return status;
    }

    public String getFilename() {
        return filename;
    }

    public String getPosition() {
        return position;
    }
}
