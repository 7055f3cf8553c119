/*
 * Base activity whose onDestroy requests garbage collection and finalization and clears Glide's
 * memory cache before the usual teardown.
 */
package com.valtabex.queq.activity;

import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        gc();
        super.onDestroy();
    }

    public void gc(){
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        Glide.get(this).clearMemory();
    }
}
