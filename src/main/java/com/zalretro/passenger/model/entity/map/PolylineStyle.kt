package com.zalretro.passenger.model.entity.map

/**
 * How a route line is drawn.
 */
enum class PolylineStyle { NORMAL }
