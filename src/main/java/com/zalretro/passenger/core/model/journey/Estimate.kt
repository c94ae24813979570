package com.zalretro.passenger.core.model.journey

/**
 * The base of the classic and pool estimates.
 */
abstract class Estimate
