/*
 * pickImage adds a headless PickerFragment that starts the gallery or camera intent in onCreate;
 * its onActivityResult passes a successful result to compress, then removes the fragment in every
 * case. compress works on a background thread and posts the CompressImageWrapper to the main
 * thread. A cancelled pick never reaches the listener.
 */
package com.zalretro.passenger.util

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.io.File
import java.util.concurrent.Executors

/**
 * Picks a picture from the gallery or the camera, scales it down and writes it as a JPEG to the
 * cache. The picker is started from a headless fragment, which receives its result.
 */
object ImagePicker {

    private const val MAX_SIDE = 1024
    private const val THUMBNAIL_SIDE = 256
    /**
     * One daemon worker runs compressions one at a time, in order, and does not hold up JVM
     * shutdown.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "image").apply { isDaemon = true } }
    private val mainHandler = Handler(Looper.getMainLooper())

    enum class Source { GALLERY, CAMERA }

    interface Listener {
        fun onImageCompressed(compressImageWrapper: CompressImageWrapper)
    }

    class CompressImageWrapper(val file: File?, val bitmap: Bitmap?)

    fun pickImage(source: Source, activity: Activity, listener: Listener) {
        val fragment = PickerFragment()
        fragment.source = source
        fragment.listener = listener
        /**
         * commitAllowingStateLoss lets this run after the activity saved its state, where commit
         * would throw IllegalStateException.
         */
        activity.fragmentManager.beginTransaction().add(fragment, "image_picker").commitAllowingStateLoss()
    }

    /**
     * A small square preview of the picture.
     */
    fun createThumbnail(bitmap: Bitmap): Bitmap = try {
        // Crops the centre to a square and scales it to 256 by 256.
        ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIDE, THUMBNAIL_SIDE)
    } catch (e: OutOfMemoryError) {
        throw RuntimeException(e)
    }

    private fun compress(activity: Activity, data: Intent?, listener: Listener) {
        val context = activity.applicationContext
        executor.execute {
            // Reads the picked content URI first; with none, or one that does not decode, it falls
            // back to the bitmap in the "data" extra that a camera returns when no output file was
            // given.
            val picture = data?.data?.let { uri -> context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
                    ?: data?.extras?.get("data") as? Bitmap
            val scaled = picture?.let {
                // 4000 by 3000 gives scale 1024/4000 = 0.256 and 1024 by 768; 800 by 600 gives
                // 1.28 and is kept as is.
                val scale = MAX_SIDE.toFloat() / maxOf(it.width, it.height)
                if (scale < 1) Bitmap.createScaledBitmap(it, (it.width * scale).toInt(), (it.height * scale).toInt(), true) else it
            }
            // Every result overwrites the same cache file at JPEG quality 85; no picture gives a
            // null file and bitmap.
            val file = scaled?.let { bitmap ->
                File(context.cacheDir, "profile_photo.jpg").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) } }
            }
            mainHandler.post { listener.onImageCompressed(CompressImageWrapper(file, scaled)) }
        }
    }

    class PickerFragment : Fragment() {
        var source = Source.GALLERY
        var listener: Listener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = if (source == Source.CAMERA) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(intent, REQUEST_CODE)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val listener = listener
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && listener != null) {
                compress(activity, data, listener)
            }
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private const val REQUEST_CODE = 4711
}
