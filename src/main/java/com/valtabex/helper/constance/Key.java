/*
 * Defines two string key constants, POSITION and scale.
 */
package com.valtabex.helper.constance;

public class Key {
    public static final String POSITION = "POSITION";
    public static final String SCALE = "scale";
}
