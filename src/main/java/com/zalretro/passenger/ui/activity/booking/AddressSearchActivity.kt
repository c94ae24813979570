/*
 * A caller starts the screen through startForResult, which packs a Request into the intent. Each
 * edit of the query field sends a new search, and a tapped row ends the screen.
 */
package com.zalretro.passenger.ui.activity.booking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.booking.AddressSearchRequest
import com.zalretro.passenger.core.booking.data.state.Address
import com.zalretro.passenger.core.booking.data.state.AddressType
import com.zalretro.passenger.core.booking.data.state.BookingState

/**
 * Searches the addresses the server knows; the chosen one goes into the booking state and the
 * screen returns a [Result] of the searched address type.
 */
class AddressSearchActivity : AppCompatActivity() {

    /**
     * addressType comes from the Request; address is set after construction.
     */
    class Result(var addressType: AddressType? = null) {
        var address: Address? = null
    }

    /** What is searched, and the booking the chosen address goes into. */
    class Request(val addressType: AddressType, val bookingState: BookingState)

    private lateinit var results: LinearLayout
    private var query: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_search)
        // The non-null assertions throw if the layout lacks these views.
        results = findViewById<LinearLayout>(R.id.address_search_results)!!
        findViewById<EditText>(R.id.address_search_query)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) = search(text.toString())
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // An empty first search fills the list before anything is typed.
        search("")
    }

    /** Only the reply to the latest query is shown. */
    private fun search(query: String) {
        this.query = query
        AddressSearchRequest(this, AddressSearchRequest.Parameters(query), object : AddressSearchRequest.Listener {
            override fun onSuccess(data: AddressSearchRequest.ResponseData) {
                // Example: typing "a" then "ab" sends two searches; if the reply for "a" arrives
                // last, its captured query no longer equals the field, so it is dropped.
                if (query == this@AddressSearchActivity.query) showResults(data.addresses.orEmpty())
            }
        }).send()
    }

    private fun showResults(addresses: List<Address>) {
        // Clears the previous rows, so each reply replaces the list.
        results.removeAllViews()
        addresses.forEach { address ->
            val row = layoutInflater.inflate(R.layout.item_address, results, false) as TextView
            row.text = address.name
            row.setOnClickListener { choose(address) }
            results.addView(row)
        }
    }

    private fun choose(address: Address) {
        // Without a Request in the intent, the screen closes without setting a result.
        val request: Request = ArgumentReader.read(intent) ?: return finish()
        // Every type other than DROPOFF sets the pickup.
        if (request.addressType == AddressType.DROPOFF) request.bookingState.dropoff = address else request.bookingState.pickup = address
        // The caller reads the Result back from the returned intent through ArgumentReader.
        setResult(RESULT_OK, Intent().also { ArgumentReader.putArguments(it, Result(request.addressType).apply { this.address = address }) })
        finish()
    }

    companion object {
        const val REQUEST_CODE = 1489

        fun startForResult(activity: Activity, addressType: AddressType, bookingState: BookingState) {
            val intent = Intent(activity, AddressSearchActivity::class.java)
            ArgumentReader.putArguments(intent, Request(addressType, bookingState))
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
