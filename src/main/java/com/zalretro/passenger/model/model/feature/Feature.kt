/*
 * Groups each booking choice by the InnerType its kind belongs to.
 */
package com.zalretro.passenger.model.model.feature

/**
 * One choice of a booking configuration: a plan, a payment, a car or a pricing.
 */
interface Feature {
    val innerType: InnerType
}
