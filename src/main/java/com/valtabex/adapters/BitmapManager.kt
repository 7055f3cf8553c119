package com.valtabex.adapters

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valtabex.queq.R

/**
 * Loads a queue's picture into an ImageView at the given size, with the avatar while it loads or
 * when it fails.
 */
object BitmapManager {
    fun loadBitmap(context: Context, url: String?, imageView: ImageView, width: Int, height: Int) {
        Glide.with(context).load(url).asBitmap().override(width, height)
            .placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq)
            .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
    }
}
