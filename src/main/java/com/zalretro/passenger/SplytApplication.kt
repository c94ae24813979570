/*
 * Application entry point. onCreate records the singleton, initialises ViewUtils with the
 * application context, and registers a receiver that posts ConnectionEvent on the default EventBus
 * when the network is connected again. refreshState loads journey progress and posts
 * JourneyUpdatedEvent. The companion exposes the instance under three names and shares one Gson
 * that writes property names in snake_case. Because application is lateinit, get, instance and
 * getInstance throw until onCreate has run.
 */
package com.zalretro.passenger

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.loader.booking.JourneyProgressLoader
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.model.JourneyResponse
import com.zalretro.passenger.data.event.connection.ConnectionEvent
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.fragment.BaseFragment
import de.greenrobot.event.EventBus

class SplytApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        ViewUtils.init(this)
        // Registered in code for the application's lifetime, so CONNECTIVITY_ACTION broadcasts
        // arrive on every network change.
        registerReceiver(ConnectionReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Reloads the passenger's current journey and tells the screens that it changed.
     */
    fun refreshState() {
        JourneyProgressLoader(null, object : GetJourneyProgressRequest.Listener {
            override fun onSuccess(response: JourneyResponse) {
                // Only the journey part of the response is posted.
                EventBus.getDefault().post(JourneyUpdatedEvent(response.journey))
            }

            override fun onFailure(e: NetworkException): Boolean = true
        }).load(false)
    }

    /**
     * Holder of app-wide services.
     */
    class AppComponent {
        /** Forgets the session's journey state; it is reloaded from the server. */
        fun clearSession() {
            // The current journey and the cached ETA are cleared together, so the next load starts
            // from neither.
            PassengerStore.passenger.current = null
            BaseFragment.JourneyStore.eta = null
        }
    }

    /** Tells the screens when the device is connected again. */
    private class ConnectionReceiver : BroadcastReceiver() {
        @Suppress("DEPRECATION")
        override fun onReceive(context: Context, intent: Intent) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The broadcast also fires when the network is lost, so the event is posted only while
            // the active network is connected.
            if (manager.activeNetworkInfo?.isConnected == true) EventBus.getDefault().post(ConnectionEvent())
        }
    }

    companion object {
        private lateinit var application: SplytApplication
        /**
         * Created eagerly and independent of application, so component() works even before
         * onCreate.
         */
        private val component = AppComponent()

        fun component(): AppComponent = component

        /** JSON keys are the snake_case of the property names; enums go as their names. */
        private val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()

        fun get(): SplytApplication = application

        fun instance(): SplytApplication = application

        fun getInstance(): SplytApplication = application

        /**
         * Returns the same Gson each time; for example, a property firstName is written as
         * first_name.
         */
        fun jsonSerializer(): Gson = gson
    }
}
