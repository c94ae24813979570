/*
 * Lists the pricings a booking configuration allows, titled from their string resources, and marks
 * the preselected one. As with the car list, newInstance sets the selection and show supplies the
 * configuration before the rows are built.
 */
package com.zalretro.passenger.ui.fragment.dialog.selection

import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.model.feature.FeaturePricingType

/**
 * The pricings allowed with the booking's choice.
 */
class PricingSelectionDialog : SelectionDialog<FeaturePricingType>() {

    private var selected: FeaturePricingType? = null
    private var pricings: List<FeaturePricingType> = emptyList()

    fun show(activity: AppCompatActivity, config: BookingConfiguration) {
        pricings = config.allowedPricing
        show(activity.supportFragmentManager, "pricing_selection")
    }

    override fun rows(): List<Pair<FeaturePricingType?, String>> = pricings.map { it to getString(it.titleRes) }

    /**
     * Compared with equals. The list holds no nulls, so a null selection gives -1.
     */
    override fun checkedRow(rows: List<Pair<FeaturePricingType?, String>>): Int = rows.indexOfFirst { it.first == selected }

    companion object {
        fun newInstance(selected: FeaturePricingType?): PricingSelectionDialog = PricingSelectionDialog().apply { this.selected = selected }
    }
}
