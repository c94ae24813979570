/*
 * Hosts the out-of-service flow with a white toolbar. The first fragment is added only on a fresh
 * start, and proceed() shows the vote thanks through the host.
 */
package com.zalretro.passenger.ui.activity.zero

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.zero.OutOfServiceFragment
import com.zalretro.passenger.ui.fragment.zero.OutOfServiceVoteFragment

/**
 * Shown when the passenger's area is out of service: first the out-of-service screen, then the vote
 * thanks. The cancel icon closes it.
 */
class ZeroScreenActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    /**
     * A colour resource id, not a resolved colour value.
     */
    override val toolbarBackgroundColor: Int
        get() = R.color.white

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(OutOfServiceFragment())
        }
    }

    /**
     * The passenger registered interest: show the vote thanks.
     */
    fun proceed() {
        // Each call shows a new vote fragment instance.
        showFragment(OutOfServiceVoteFragment())
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ZeroScreenActivity::class.java))
        }
    }
}
