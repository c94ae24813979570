package com.zalretro.common.util

import android.content.Intent
import android.os.Bundle

/**
 * Reads and writes screen arguments in ArgumentReader's format.
 */
object Arguments {

    fun <T> read(bundle: Bundle?): T? = ArgumentReader.read(bundle)

    fun write(intent: Intent, data: Any) {
        ArgumentReader.putArguments(intent, data)
    }
}
