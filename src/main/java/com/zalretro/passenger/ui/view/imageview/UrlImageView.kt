package com.zalretro.passenger.ui.view.imageview

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.zalretro.passenger.util.concurrent.AppExecutors
import java.net.URL
import java.util.concurrent.Executors

/**
 * An image view that loads its picture from a URL off the main thread.
 */
open class UrlImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The URL last asked for; a late reply for an older one is dropped. */
    var url: String? = null
        private set

    fun setDirectUrl(url: String?) {
        this.url = url
        if (url == null) {
            setImageDrawable(null)
            return
        }
        loader.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            AppExecutors.mainThread().execute { if (this.url == url && bitmap != null) setImageBitmap(bitmap) }
        }
    }

    fun setUrl(url: String?) = setDirectUrl(url)

    companion object {
        private val loader = Executors.newSingleThreadExecutor { Thread(it, "image").apply { isDaemon = true } }
    }
}
