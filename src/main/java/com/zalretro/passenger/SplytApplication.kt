package com.zalretro.passenger

import android.app.Application
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.loader.booking.JourneyProgressLoader
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.core.event.RideEvents
import com.zalretro.passenger.core.model.JourneyResponse
import de.greenrobot.event.EventBus

class SplytApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        ViewUtils.init(this)
    }

    /**
     * Reloads the passenger's current journey and tells the screens that it changed.
     */
    fun refreshState() {
        JourneyProgressLoader(null, object : GetJourneyProgressRequest.Listener {
            override fun onSuccess(response: JourneyResponse) {
                EventBus.getDefault().post(RideEvents.JourneyUpdated())
            }

            override fun onFailure(e: NetworkException): Boolean = true
        }).load(false)
    }

    companion object {
        private lateinit var application: SplytApplication

        /** JSON keys are the snake_case of the property names; enums go as their names. */
        private val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()

        fun get(): SplytApplication = application

        fun instance(): SplytApplication = application

        fun getInstance(): SplytApplication = application

        fun jsonSerializer(): Gson = gson
    }
}
