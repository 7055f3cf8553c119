package com.valtabex.model;

import java.util.List;

/**
 * Answer of the language list call.
 */
public class M_ResponseReqLanguage {
    private List<M_ListLanguage> lstLanguage;

    public List<M_ListLanguage> getLstLanguage() {
        return lstLanguage;
    }
}
