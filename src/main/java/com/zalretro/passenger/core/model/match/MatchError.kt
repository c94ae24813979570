package com.zalretro.passenger.core.model.match

/**
 * Why a match request failed.
 */
class MatchError
