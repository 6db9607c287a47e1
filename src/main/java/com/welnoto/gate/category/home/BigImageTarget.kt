/*
 * Glide target that resizes an ImageView to match a loaded bitmap. It then has Glide load that
 * same bitmap into the view with fit-center scaling and a placeholder.
 */
package com.welnoto.gate.category.home

import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.welnoto.gate.App
import com.welnoto.gate.GlideApp
import com.welnoto.gate.R

/**
 * 大图对话框中设置imageView的bitmap使用
 */
class BigImageTarget(private val imageView: ImageView): SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The cast requires the view's parent to be a LinearLayout. The view takes the bitmap's
        // pixel size, so an 800x600 bitmap gives an 800x600 view with 1px margins.
        val imgLp = imageView.layoutParams as LinearLayout.LayoutParams
        Log.d("PadHomeActivity", "attachment width: ${resource.width}, height: ${resource
                .height}")
        imgLp.width = resource.width
        imgLp.height = resource.height
        imgLp.setMargins(1, 1, 1, 1)
        imageView.layoutParams = imgLp
        imageView.adjustViewBounds = true
        GlideApp.with(App.getAppContext())
                .load(resource)
                .placeholder(R.mipmap.default_square)
                .fitCenter()
                .into(imageView)
    }
}
