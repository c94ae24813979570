package com.zalretro.passenger.ui.view.imageview

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import java.net.URL
import java.util.concurrent.Executors

/**
 * An image view that loads its picture from a URL on a background thread.
 */
open class UrlImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var url: String? = null

    fun setDirectUrl(url: String?) {
        this.url = url
        if (url == null) {
            setImageDrawable(null)
            return
        }
        executor.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            mainHandler.post { if (this.url == url && bitmap != null) setImageBitmap(bitmap) }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { Thread(it, "image-url").apply { isDaemon = true } }
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
