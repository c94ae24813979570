/*
 * A single server-driven feature flag, false until set.
 */
package com.zalretro.passenger.model.data.app.config

/**
 * Features the server configuration turns on.
 */
object AppInfo {
    var isReferralPromoCodeFeatureEnabled: Boolean = false
}
