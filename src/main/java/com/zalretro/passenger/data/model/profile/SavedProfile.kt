package com.zalretro.passenger.data.model.profile

/**
 * What is remembered of an earlier sign-in, to prefill a form.
 */
class SavedProfile(val email: String? = null)
