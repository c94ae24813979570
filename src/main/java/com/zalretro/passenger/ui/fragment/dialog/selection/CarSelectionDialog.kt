/*
 * Lists the cars a booking configuration allows and marks the one whose type matches the
 * preselected car. newInstance sets the selection. show must then pass the configuration, because
 * the rows are built from it when the dialog is created.
 */
package com.zalretro.passenger.ui.fragment.dialog.selection

import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.model.model.car.CarOption
import com.zalretro.passenger.model.model.feature.BookingConfiguration

/**
 * The cars allowed with the booking's choice.
 */
class CarSelectionDialog : SelectionDialog<CarOption>() {

    private var selected: CarOption? = null
    private var cars: List<CarOption> = emptyList()

    fun show(activity: AppCompatActivity, config: BookingConfiguration) {
        cars = config.availableCars
        show(activity.supportFragmentManager, "car_selection")
    }

    /**
     * The label falls back to the type's inner name, then to an empty string.
     */
    override fun rows(): List<Pair<CarOption?, String>> = cars.map { it to (it.i18n?.name ?: it.type?.innerName.orEmpty()) }

    /**
     * Matched by type. With no selection, a car whose type is null gets marked; otherwise the
     * result is -1.
     */
    override fun checkedRow(rows: List<Pair<CarOption?, String>>): Int = rows.indexOfFirst { it.first?.type == selected?.type }

    companion object {
        fun newInstance(selected: CarOption?): CarSelectionDialog = CarSelectionDialog().apply { this.selected = selected }
    }
}
