/*
 * language_version and languageList have package access, so same-package code can reach them
 * without the accessors. setLanguageList stores the given list itself, not a copy.
 */
package com.valtabex.model;

import java.util.ArrayList;

public class P_Lang {
    String language_version;
    ArrayList<M_Lang> languageList;

    public P_Lang(){

    }

    public String getLanguage_version() {
        return language_version;
    }

    public void setLanguage_version(String language_version) {
        this.language_version = language_version;
    }

    public ArrayList<M_Lang> getLanguageList() {
        return languageList;
    }

    public void setLanguageList(ArrayList<M_Lang> languages) {
        this.languageList = languages;
    }
}
