/*
 * Classic or pool plan choices, all reporting InnerType.PLAN as features.
 */
package com.zalretro.passenger.model.model.feature

enum class PlanType : Feature {
    CLASSIC,
    POOL;

    override val innerType: InnerType
        get() = InnerType.PLAN
}
