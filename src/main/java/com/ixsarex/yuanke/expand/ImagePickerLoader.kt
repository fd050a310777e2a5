package com.ixsarex.yuanke.expand

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lzy.imagepicker.loader.ImageLoader
import java.io.File

/** Loads the image picker's thumbnails from local files with Glide. */
class ImagePickerLoader : ImageLoader {
    override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        Glide.with(imageView).load(File(path)).override(width, height).centerCrop().into(imageView)
    }
}
