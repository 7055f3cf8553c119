/*
 * Holds one int result-code constant, CONFIG_SCREEN_SUCCESS, with value 1001.
 */
package com.valtabex.helper.constance;

public class ResultCode {
    public static final int CONFIG_SCREEN_SUCCESS = 1001;
}
