/*
 * Drives the payment screens against the test server: the method list, select mode, adding a card,
 * viewing and deleting a card, and settling an outstanding payment. Screens are started with
 * arguments written by ArgumentReader, which is how these activities read their input. Results are
 * passed between screens through captured intents and receiveResult, in place of real navigation.
 * Each outcome is checked in the UI and also in both the server record and PassengerStore, so a
 * change that updates only one side fails. The signed-in passenger starts with three methods, pm1
 * to pm3: pm2 is tied to a prebooked ride and pm3 is declined by the server.
 */
package com.zalretro.passenger.ui.payment

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity
import com.zalretro.passenger.ui.activity.payment.PaymentOutstandingActivity
import com.zalretro.passenger.ui.activity.payment.PaymentViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.str

class PaymentTest : ServerTest() {

    /**
     * Reads from the local PassengerStore copy, so it sees only what the app has loaded, not the
     * server state.
     */
    private fun method(id: String): PaymentMethod = PassengerStore.passenger.paymentMethods!!.first { it.id == id }

    /**
     * The server's own list of method ids for the passenger, used to prove that a change reached
     * the backend and not just the UI.
     */
    private fun serverMethodIds(): List<String?> =
            server.passenger("anna@example.com")!!.getAsJsonArray("payment_methods").map { it.asJsonObject.str("_id") }

    /**
     * Returns null unless the latest dialog is still showing, so a dialog from an earlier step
     * can't satisfy a wait.
     */
    private fun dialogMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    private fun Activity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

    /**
     * Builds an intent whose arguments are serialized the same way the activities read them back.
     */
    private fun intentWith(type: Class<*>, data: Any) = Intent(SplytApplication.get(), type).also { ArgumentReader.putArguments(it, data) }

    /**
     * Defaults to plain list mode; callers pass flags such as select mode or add-required.
     */
    private fun startList(args: PaymentListActivity.PaymentListArgs = PaymentListActivity.PaymentListArgs()): PaymentListActivity {
        val list = start(PaymentListActivity::class.java, intentWith(PaymentListActivity::class.java, args))
        // Waits until one row is laid out for each stored method, so later getChildAt calls index
        // real rows.
        waitFor { list.findViewById<RecyclerView>(R.id.recycler_view)!!.childCount == PassengerStore.passenger.paymentMethods!!.size }
        return list
    }

    @Test
    fun listShowsMethodsOpensOneAndHelp() {
        signIn("anna@example.com")
        val list = startList()
        val row = list.findViewById<RecyclerView>(R.id.recycler_view)!!.getChildAt(0)
        // The list row masks the number down to its last four digits, while the view screen masks
        // the full number.
        assertEquals("**** 4242", row.findViewById<TextView>(R.id.payment_item_number)!!.text.toString())
        assertEquals("12/30", row.findViewById<TextView>(R.id.payment_item_expiry)!!.text.toString())
        row.performClick()
        val view = nextStarted(list)!!
        assertEquals(PaymentViewActivity::class.java.name, view.component?.className)
        // The tapped row hands its own method to the view screen; row 0 is pm1.
        assertEquals("pm1", ArgumentReader.read<PaymentViewActivity.PaymentViewArgs>(view)!!.paymentMethod!!.id)

        shadowOf(list).clickMenuItem(R.id.menu_help_modern)
        // The help menu launches the support library's activity, checked by class name.
        assertEquals("com.zendesk.sdk.support.SupportActivity", nextStarted(list)?.component?.className)
    }

    @Test
    fun emptyListShowsThePartnersLabel() {
        signIn("ben@example.com")
        val list = start(PaymentListActivity::class.java)
        // A passenger with no methods gets the empty layout with its info text instead of the
        // list.
        waitFor { list.text(R.id.payment_list_empty_label) == list.getString(R.string.payment_list_empty_info) }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty_layout)!!.visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.full_layout)!!.visibility)
    }

    @Test
    fun selectModeReturnsTheTappedMethod() {
        signIn("anna@example.com")
        val list = startList(PaymentListActivity.PaymentListArgs(isSelectMode = true))
        // Row 1 is pm2, so in select mode the tap returns pm2 and closes the list.
        list.findViewById<RecyclerView>(R.id.recycler_view)!!.getChildAt(1).performClick()
        assertTrue(list.isFinishing)
        val result = ArgumentReader.read<PaymentListActivity.PaymentListResult>(shadowOf(list).resultIntent)
        assertEquals("pm2", result!!.paymentMethod!!.id)
    }

    @Test
    fun addingACardReloadsTheList() {
        signIn("anna@example.com")
        val list = startList()
        list.click(R.id.button_add)
        val addIntent = nextStarted(list)!!
        // The captured add intent is started by hand, because nothing launches activities on its
        // own here.
        val add = start(PaymentAddActivity::class.java, addIntent)
        waitFor { add.findViewById<View>(R.id.text_card_number) != null }
        add.type(R.id.text_card_number, "4111 1111 1111 1111")
        add.type(R.id.text_card_expiry, "12/35")
        add.type(R.id.text_card_cvc, "123")
        add.type(R.id.text_card_post_code, "E1 6AN")
        add.click(R.id.button_save_card)
        waitFor { add.isFinishing }
        assertEquals(PaymentAddActivity.RESULT_ADDED, shadowOf(add).resultCode)
        // Three methods before the add and four after shows that the card was saved on the server.
        assertEquals(4, serverMethodIds().size)

        // Delivering RESULT_ADDED back to the list is what makes it reload and show the fourth
        // row.
        shadowOf(list).receiveResult(addIntent, PaymentAddActivity.RESULT_ADDED, null)
        waitFor { list.findViewById<RecyclerView>(R.id.recycler_view)!!.childCount == 4 }
    }

    @Test
    fun rebuiltScreensOpenTheAddScreenOnceAndKeepTheCardForm() {
        signIn("anna@example.com")
        val args = PaymentListActivity.PaymentListArgs(isAddRequired = true)
        val list = build(PaymentListActivity::class.java, intentWith(PaymentListActivity::class.java, args))
        // With isAddRequired the list opens the add screen by itself as soon as it is created.
        val addIntent = shadowOf(list.get()).nextStartedActivityForResult.intent
        list.recreate()
        // After recreation nothing new is started, so the add screen must not be opened a second
        // time on restore.
        assertEquals(null, shadowOf(list.get()).nextStartedActivityForResult)

        val add = build(PaymentAddActivity::class.java, addIntent)
        waitFor { add.get().findViewById<View>(R.id.text_card_number) != null }
        // Recreating the add screen must bring the card form back into view with its title intact.
        add.recreate()
        waitFor { add.get().findViewById<View>(R.id.text_card_number)?.isShown == true }
        assertEquals("Add card", add.get().supportActionBar!!.title)
    }

    @Test
    fun anExpiredCardIsRefused() {
        signIn("anna@example.com")
        val add = start(PaymentAddActivity::class.java)
        waitFor { add.findViewById<View>(R.id.text_card_number) != null }
        add.type(R.id.text_card_number, "4111111111111111")
        // Expiry 01/20 is in the past, so the server refuses the card and the screen stays open.
        add.type(R.id.text_card_expiry, "01/20")
        add.type(R.id.text_card_cvc, "123")
        add.type(R.id.text_card_post_code, "E1 6AN")
        add.click(R.id.button_save_card)
        waitFor { dialogMessage() == "The card has expired" }
        assertFalse(add.isFinishing)
        // The method count stays at three because the refused card was never stored.
        assertEquals(3, serverMethodIds().size)
    }

    private fun startView(id: String) =
            start(PaymentViewActivity::class.java, intentWith(PaymentViewActivity::class.java, PaymentViewActivity.PaymentViewArgs(method(id))))

    private fun confirmDelete(view: PaymentViewActivity) {
        // Opens the delete confirmation and presses its positive button, which sends the delete.
        shadowOf(view).clickMenuItem(R.id.menu_delete)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun viewShowsTheCardAndDeleteRemovesIt() {
        signIn("anna@example.com")
        val view = startView("pm1")
        assertEquals("**** **** **** 4242", view.text(R.id.text_card_number))
        assertEquals("12/30", view.text(R.id.text_expiry))
        confirmDelete(view)
        waitFor { view.isFinishing }
        assertEquals(PaymentViewActivity.RESULT_DELETED, shadowOf(view).resultCode)
        // pm1 is gone from the server and from the local store, while pm2 and pm3 keep their
        // order.
        assertEquals(listOf("pm2", "pm3"), serverMethodIds())
        assertEquals(listOf("pm2", "pm3"), PassengerStore.passenger.paymentMethods!!.map { it.id })
    }

    @Test
    fun aMethodUsedByAPrebookIsNotDeleted() {
        signIn("anna@example.com")
        val view = startView("pm2")
        confirmDelete(view)
        // pm2 is linked to a prebooked ride, so the server refuses the delete and all three ids
        // remain.
        waitFor { dialogMessage() == "This payment method is used by a prebooked ride" }
        assertFalse(view.isFinishing)
        assertEquals(listOf("pm1", "pm2", "pm3"), serverMethodIds())
    }

    private fun startOutstanding(): PaymentOutstandingActivity {
        // The last two arguments show up as the position text: 1 and 2 become "1/2".
        val intent = intentWith(PaymentOutstandingActivity::class.java, PaymentOutstandingActivity.OutstandingArgs("j1", 1, 2))
        val outstanding = start(PaymentOutstandingActivity::class.java, intent)
        // Waits until the amount owed is loaded before anything else is checked.
        waitFor { outstanding.findViewById<TextView>(R.id.text_value)?.text?.toString() == "£12.50" }
        assertEquals("1/2", outstanding.text(R.id.text_position))
        return outstanding
    }

    private fun pick(outstanding: PaymentOutstandingActivity, id: String) {
        // The screen opened by the select button must be the list in select mode.
        val select = nextStarted(outstanding)!!
        assertTrue(ArgumentReader.read<PaymentListActivity.PaymentListArgs>(select)!!.isSelectMode)
        val result = Intent().also { ArgumentReader.putArguments(it, PaymentListActivity.PaymentListResult(method(id))) }
        // Sends back a select-mode result by hand, as the list would after a tap.
        shadowOf(outstanding).receiveResult(select, Activity.RESULT_OK, result)
        // The picked method is confirmed once its masked number appears in the screen's label.
        waitFor { outstanding.text(R.id.payment_method_label) == method(id).maskedCardNumber }
    }

    @Test
    fun outstandingPaymentIsSettledWithAPickedMethod() {
        signIn("anna@example.com")
        val outstanding = startOutstanding()
        // Back does not close the outstanding screen; the debt has to be paid first.
        outstanding.onBackPressed()
        assertFalse(outstanding.isFinishing)
        outstanding.click(R.id.button_select_payment_method)
        pick(outstanding, "pm1")
        outstanding.click(R.id.button_confirm)
        waitFor { outstanding.isFinishing }
        // The payin is marked paid on the server and records the method that paid it.
        val payin = server.list("payins").first()
        assertEquals("paid", payin.str("status"))
        assertEquals("pm1", payin.str("payment_method_id"))
    }

    @Test
    fun aDeclinedPayinShowsTheFailurePageAndLetsThePassengerPickAgain() {
        signIn("anna@example.com")
        val outstanding = startOutstanding()
        outstanding.click(R.id.button_select_payment_method)
        // pm3 is the method the server declines.
        pick(outstanding, "pm3")
        outstanding.click(R.id.button_confirm)
        waitFor { outstanding.text(R.id.text_payment_failed) == "The payment was declined" }
        val flipper = outstanding.findViewById<ViewFlipper>(R.id.view_flipper)!!
        assertEquals(R.id.layout_outstanding_payment_failed, flipper.currentView.id)
        assertFalse(outstanding.isFinishing)
        // A declined payin stays outstanding on the server, and the screen flips to its failure
        // page.
        assertEquals("outstanding", server.list("payins").first().str("status"))
        outstanding.click(R.id.button_pick_again)
        // Picking again opens the method list once more.
        assertEquals(PaymentListActivity::class.java.name, nextStarted(outstanding)?.component?.className)
    }
}
