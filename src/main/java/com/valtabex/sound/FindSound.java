/*
 * Turns a sound name into the id of a raw resource by looking up the field of that name on R.raw.
 * When no such field exists or it can't be read, the id of R.raw.none is used instead.
 */
package com.valtabex.sound;

import android.content.Context;

import com.valtabex.queq.R;

import java.lang.reflect.Field;

public class FindSound {
    private Context context;

    public  FindSound (Context context) {
        this.context = context;
    }

    public int getSoundData(String data)
    {
        return getSoundRes(data);
    }

    // Load sound
    public int getSoundRes(String data) {
        return getRawId(data,R.raw.class );
    }

    public int getRawId(String name, Class<?> resourceClass)
    {
        Field idField;
        // Default result, kept if the lookup fails.
        int id = R.raw.none;

        try {
            idField = resourceClass.getDeclaredField(name);
            // R.raw fields are static, so the object passed to getInt is ignored and only the
            // field's value is read.
            id = idField.getInt(idField);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            id = R.raw.none;
        } catch (Exception e) {
            e.printStackTrace();
            id = R.raw.none;
        }

        return id;
    }

}
