/*
 * Adds the journey's id and a journey tag to the general support form settings.
 */
package com.zalretro.passenger.util.shared.zendesk

import com.zalretro.passenger.core.model.journey.Journey

/**
 * The contact form settings of a support request about one journey.
 */
class JourneyFeedbackConfig(journey: Journey?) : SupportFeedbackConfiguration() {

    private val journeyId: String? = journey?.id

    /**
     * No journey, or one with no id, gives empty extra info.
     */
    override fun getAdditionalInfo(): String = journeyId?.let { "Journey: $it" } ?: ""

    override fun getTags(): List<String> = listOf("journey")
}
