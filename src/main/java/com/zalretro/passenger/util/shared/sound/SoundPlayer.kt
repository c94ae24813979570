/*
 * Plays a raw sound resource once and releases its player when playback completes.
 */
package com.zalretro.passenger.util.shared.sound

import android.media.MediaPlayer
import com.zalretro.passenger.SplytApplication

object SoundPlayer {
    /** Plays a sound of res/raw once. */
    fun play(rawResId: Int) {
        // A null player from create plays nothing.
        MediaPlayer.create(SplytApplication.get(), rawResId)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }
}
