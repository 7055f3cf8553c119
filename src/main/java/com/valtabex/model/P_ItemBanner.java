/*
 * Serializable group of seven banner lists, one for each slot: header, four typed slots, signage
 * and video. Each is an ArrayList of M_ItemBanner reached through a plain getter/setter pair.
 * Every list starts null. Each setter stores the list it is given, not a copy, so the caller and
 * this object share the same list.
 */
package com.valtabex.model;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("all")
public class P_ItemBanner implements Serializable {
    private ArrayList<M_ItemBanner> Header;
    private ArrayList<M_ItemBanner> TypeA;
    private ArrayList<M_ItemBanner> TypeB;
    private ArrayList<M_ItemBanner> TypeC;
    private ArrayList<M_ItemBanner> TypeD;
    private ArrayList<M_ItemBanner> Sinage;
    private ArrayList<M_ItemBanner> Video;

    public P_ItemBanner(){

    }

    public ArrayList<M_ItemBanner> getHeader() {
        return Header;
    }

    public void setHeader(ArrayList<M_ItemBanner> header) {
        // The field name starts with a capital letter, so no this. qualifier is needed to tell it
        // apart from the lowercase parameter.
        Header = header;
    }

    public ArrayList<M_ItemBanner> getSinage() {
        return Sinage;
    }

    public void setSinage(ArrayList<M_ItemBanner> sinage) {
        Sinage = sinage;
    }

    public ArrayList<M_ItemBanner> getTypeA() {
        return TypeA;
    }

    public void setTypeA(ArrayList<M_ItemBanner> typeA) {
        TypeA = typeA;
    }

    public ArrayList<M_ItemBanner> getTypeB() {
        return TypeB;
    }

    public void setTypeB(ArrayList<M_ItemBanner> typeB) {
        TypeB = typeB;
    }

    public ArrayList<M_ItemBanner> getTypeC() {
        return TypeC;
    }

    public void setTypeC(ArrayList<M_ItemBanner> typeC) {
        TypeC = typeC;
    }

    public ArrayList<M_ItemBanner> getTypeD() {
        return TypeD;
    }

    public void setTypeD(ArrayList<M_ItemBanner> typeD) {
        TypeD = typeD;
    }

    public ArrayList<M_ItemBanner> getVideo() {
        return Video;
    }

    public void setVideo(ArrayList<M_ItemBanner> video) {
        Video = video;
    }
}
