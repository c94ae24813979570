package com.zalretro.common.view.fragment

/**
 * A fragment as the screens that host it see it.
 */
interface FragmentCallback
