/*
 * Holds two switches, animation and adding to the back stack, both on until a setter turns them
 * off. The getters only read them.
 */
package com.zalretro.passenger.ui.fragment

/**
 * How FragmentHost.showFragment shows a fragment.
 */
class FragmentOptions {
    private var isAnimated = true
    private var isAddedToBackStack = true

    val animated: Boolean
        get() = isAnimated

    val addToBackStack: Boolean
        get() = isAddedToBackStack

    fun setAnimated(animated: Boolean) {
        isAnimated = animated
    }

    fun setAddToBackStack(addToBackStack: Boolean) {
        isAddedToBackStack = addToBackStack
    }
}
