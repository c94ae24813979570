package com.zalretro.passenger

import android.app.Application
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zalretro.common.util.ViewUtils

class SplytApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        ViewUtils.init(this)
    }

    companion object {
        private lateinit var application: SplytApplication

        /** JSON keys are the snake_case of the property names; enums go as their names. */
        private val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()

        fun get(): SplytApplication = application

        fun instance(): SplytApplication = application

        fun jsonSerializer(): Gson = gson
    }
}
