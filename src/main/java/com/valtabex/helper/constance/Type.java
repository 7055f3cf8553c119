/*
 * Int board codes: 0 for no setting, and 1 to 3 for the three boards.
 */
package com.valtabex.helper.constance;

public class Type {
    public static final int BOARD_NONE_SETTING = 0;
    public static final int BOARD_FIRST = 1;
    public static final int BOARD_SECOND = 2;
    public static final int BOARD_THIRD = 3;
}
