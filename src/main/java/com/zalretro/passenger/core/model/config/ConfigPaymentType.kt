package com.zalretro.passenger.core.model.config

/**
 * How a group pays: online, or the driver by card or in cash.
 */
enum class ConfigPaymentType { ONLINE, ON_BOARD_CARD, ON_BOARD_CASH }
