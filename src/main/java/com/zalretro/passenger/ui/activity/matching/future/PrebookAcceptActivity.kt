/*
 * Screen for accepting a pre-booked ride. It hosts the accept layout under a toolbar with a cancel
 * icon and a title, and puts its countdown view straight into the accepted state once the views
 * are set up.
 */
package com.zalretro.passenger.ui.activity.matching.future

import android.content.Context
import android.content.Intent
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.view.PoolCountdownView

class PrebookAcceptActivity : FragmentHost() {

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, PrebookAcceptActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Found on first access and then cached; the !! makes a layout without this id throw at that
     * first access.
     */
    private val viewCountdown: PoolCountdownView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<PoolCountdownView>(R.id.activity_prebook_accept_countdown)!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_prebook_accept
    }

    override val hasToolbar: Boolean get() {
        return true
    }

    override fun showsBackButton(): Boolean {
        return true
    }

    override fun getNavigationIconRes(): Int {
        return R.drawable.icon_cancel_white_42
    }

    override fun getTitleText(): String {
        return getString(R.string.title_activity_prebook_confirm)?:""
    }

    override fun initViews() {
        super.initViews()
        viewCountdown.accept()
    }
}
