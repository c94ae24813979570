/*
 * Builds an anonymous support identity: the name is added only when the Request is a User with a
 * first name, the email only when it is a Passenger with an email; with neither, the identity
 * carries no details.
 */
package com.zalretro.passenger.util

import com.zalretro.common.model.Request
import com.zalretro.common.model.User
import com.zalretro.passenger.data.model.user.Passenger
import com.zendesk.sdk.model.access.AnonymousIdentity
import com.zendesk.sdk.model.access.Identity

/**
 * The support identity of a user.
 */
object IdentityUtils {

    /**
     * An identity with the user's first name and email, where the user has them.
     */
    fun createIdentity(user: Request): Identity {
        val builder = AnonymousIdentity.Builder()
        (user as? User)?.firstName?.let { builder.withNameIdentifier(it) }
        (user as? Passenger)?.email?.let { builder.withEmailIdentifier(it) }
        return builder.build()
    }
}
