package com.zalretro.common.view.adapter

import android.app.Fragment
import com.zalretro.common.view.fragment.FragmentCallback

/**
 * Wraps a fragment as a [FragmentCallback].
 */
class FragmentCallbackAdapter(val fragment: Fragment) : FragmentCallback
