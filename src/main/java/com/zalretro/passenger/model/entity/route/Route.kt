package com.zalretro.passenger.model.entity.route

/**
 * A journey's route.
 */
class Route
