/*
 * Looks up an R.raw resource id by field name through reflection. An unknown name or any other
 * failure logs the stack trace and yields R.raw.none.
 */
package com.valtabex.queq;

import java.lang.reflect.Field;

public class GetSound {
    public static int getSoundData(String name){
        return GetSound.getSoundRes(name);
    }
    public static int getSoundRes(String name) {
        return getRawId(name, R.raw.class);
    }
    public static int getRawId(String name, Class<?> cls) {

        int r = 0;
        try {
            Field f = cls.getDeclaredField(name);
            // The field is static, so the object passed to getInt is ignored.
            r = f.getInt(f);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            r = R.raw.none;
        } catch (Exception e) {
            e.printStackTrace();
            r = R.raw.none;
        }
        return r;
    }
}
