package com.zalretro.common.view.adapter

/**
 * Hands a fragment's callbacks to its activity.
 */
class ActivityCallbackAdapter(val fragmentCallback: FragmentCallbackAdapter)
