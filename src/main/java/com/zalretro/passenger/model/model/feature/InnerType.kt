/*
 * The four groups that every Feature value reports as its innerType.
 */
package com.zalretro.passenger.model.model.feature

enum class InnerType { PLAN, PAYMENT, CAR, PRICING }
