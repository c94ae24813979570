/*
 * Checks every MissingPermission entry against the activity, lists the ungranted ones, and acts on
 * the passenger's answer. The two factories set what a confirm stores: either a single feature, or
 * a payment method with its payment type added to the choice. On confirm, answer saves into
 * storage and, if any permission is still missing, asks the system for those. The callback then
 * gets the answer exactly once.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import com.zalretro.passenger.R
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.model.feature.Feature
import com.zalretro.passenger.model.model.feature.FeatureCarType
import com.zalretro.passenger.model.model.feature.FeaturePricingType
import com.zalretro.passenger.model.model.feature.InnerType
import com.zalretro.passenger.model.model.feature.PaymentType
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.model.permission.MissingPermission
import com.zalretro.passenger.util.FeatureStorage
import com.zalretro.passenger.util.SelectionStorage

/**
 * A pick that the current choice does not allow: the dialog says so, with the app permissions still
 * missing; confirming keeps the pick anyway (the booking then asks again), cancelling drops it.
 */
class PermissionDialog : DialogFragment() {

    enum class Tag { PERMISSION }

    /**
     * The booking's current features; the payment factory appends the picked payment type.
     */
    private var choice: List<Feature> = emptyList()
    private var feature: Feature? = null
    private var method: PaymentMethod? = null
    private var onResult: (Boolean) -> Unit = {}
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The missing permissions are read when the dialog is built. Each one adds a "name:
        // rationale" line under the fixed message, so two missing give three lines.
        val message = (listOf(getString(R.string.matching_permission_message)) +
                missing().map { it.getName(activity) + ": " + it.getRationale(activity) }).joinToString("\n")
        return AlertDialog.Builder(activity)
                .setTitle(R.string.matching_permission_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> answer(true) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> answer(false) }
                .create()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        answer(false)
    }

    private fun answer(confirmed: Boolean) {
        // An OK click and the dismissal that follows it both reach here; only the first counts.
        if (answered) return
        answered = true
        if (confirmed) {
            // Built from choice on every confirm, but stored only in the else branch below.
            val config = BookingConfiguration().apply { choice.forEach { addToConfiguration(it) } }
            // A car or pricing feature is saved on its own. Anything else, including the null left
            // by the payment factory, saves the configuration limited to InnerType.PAYMENT.
            when (val picked = feature) {
                is FeatureCarType -> FeatureStorage.save(picked)
                is FeaturePricingType -> FeatureStorage.save(picked)
                else -> SelectionStorage.save(config, listOf(InnerType.PAYMENT))
            }
            // Set only by the payment factory, so a feature pick never touches the stored method.
            method?.let { SelectionStorage.save(it) }
            // missing() is evaluated again for the request. The result comes back to the activity
            // under REQUEST_PERMISSIONS.
            if (missing().isNotEmpty()) activity.requestPermissions(missing().map { it.type.androidName }.toTypedArray(), REQUEST_PERMISSIONS)
        }
        // Called for both answers and after any saving, so on true the caller finds storage
        // already updated.
        onResult(confirmed)
    }

    /**
     * Reads permission state from the activity, so the fragment must be attached.
     */
    private fun missing() = MissingPermission.values().filter {
        activity.checkSelfPermission(it.type.androidName) != PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * The request code that the activity's permission result carries.
         */
        private const val REQUEST_PERMISSIONS = 4711

        fun newInstance(choice: List<Feature>, feature: Feature, onResult: (Boolean) -> Unit): PermissionDialog =
                PermissionDialog().apply {
                    this.choice = choice
                    this.feature = feature
                    this.onResult = onResult
                }

        fun newInstance(choice: List<Feature>, method: PaymentMethod, featurePaymentType: PaymentType,
                        onResult: (Boolean) -> Unit): PermissionDialog =
                PermissionDialog().apply {
                    // The payment type joins the choice, so the configuration saved on confirm
                    // includes it.
                    this.choice = choice + featurePaymentType
                    this.method = method
                    this.onResult = onResult
                }
    }
}
