/*
 * merge hands back the same Estimate instance it receives.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.core.entity.configuration.GroupConfiguration
import com.zalretro.passenger.core.model.journey.Estimate

object EstimateMerger {
    /** The estimate to show for the group's configuration. */
    fun merge(estimate: Estimate, config: GroupConfiguration?): Estimate = estimate
}
