/*
 * Class with no fields whose only constructor does nothing.
 */
package com.valtabex.model;

public class M_Request_Empty {

    public M_Request_Empty(){

    }
}
