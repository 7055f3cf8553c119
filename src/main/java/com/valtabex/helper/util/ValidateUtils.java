package com.valtabex.helper.util;

import java.util.ArrayList;

public class ValidateUtils {
    /**
     * Returns true when the string is non-null and not empty.
     */
    public static boolean isEmpty(String str){
        if(str != null)
            if(!str.equals(""))
                return true;
        return false;
    }
    /**
     * Returns true when the list is null or has no elements.
     */
    public static boolean isEmpty(ArrayList arrayList){
        if(arrayList != null)
            if(arrayList.size() > 0)
                return false;
        return true;
    }
    /**
     * Returns true when the array is null or has no elements.
     */
    public static boolean isEmpty(Object[] objects){
        if(objects != null)
            if(objects.length > 0)
                return false;
        return true;
    }
    /**
     * Removes dots and spaces before parsing, so "1.000" becomes 1000. Null or non-numeric input
     * gives 0.
     */
    public static int parseInteger(String str){
        try{
            return Integer.valueOf(str.trim().replace(".", "").replaceAll(" ", "").trim());
        }catch(Exception e){
            return 0;
        }
    }
    public static boolean isNegative(double val){
        return val < 0;
    }
}
