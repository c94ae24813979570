/*
 * Extends Request with a nullable first name and rating, both unset until assigned.
 */
package com.zalretro.common.model

/**
 * A signed-in user of the service.
 */
open class User : Request() {
    var firstName: String? = null

    /** A 0..1 fraction. */
    var rating: Double? = null
}
