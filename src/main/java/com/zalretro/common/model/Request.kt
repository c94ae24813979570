/*
 * Base type for the people models, holding only the nested Gender choices.
 */
package com.zalretro.common.model

/**
 * The person a support request or a profile belongs to.
 */
open class Request {

    enum class Gender { MALE, FEMALE, OTHER }
}
