/*
 * Base class for promo screens that adds a help item to the options menu. Tapping the item builds
 * a support controller for the current user, then opens the support contact screen on success or
 * shows a message on error. Subclasses can change only the help icon, through getHelpIconResId.
 */
package com.zalretro.passenger.ui.fragment.promo

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.zalretro.common.model.User
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.action.support.ZendeskSupportController
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.DrawableLoader
import com.zalretro.passenger.util.Messenger
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity

abstract class PromoBaseFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call onCreateOptionsMenu is not invoked, and the help item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_help, menu)
        // findItem returns null if menu_help has no menu_promo_help item, and then no icon is set.
        val promoHelpMenuItem = menu.findItem(R.id.menu_promo_help)
        if (promoHelpMenuItem != null) {
            promoHelpMenuItem.setIcon(DrawableLoader.loadDrawable(getHelpIconResId()))
        }
    }

    protected open fun getHelpIconResId(): Int {
        return R.drawable.icon_help_white
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            R.id.menu_promo_help -> {
                showPromoHelp()
                // The help tap is consumed here and is not passed on to super.
                return true
            }

            else -> {}
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showPromoHelp() {
        // The success callback starts the contact activity; the error callback only shows
        // dialog_support_init_failed.
        val controller = ZendeskSupportController(activity, object : ZendeskCallback<String>() {
            override fun onSuccess(s: String) {
                startActivity(Intent(activity, ContactZendeskActivity::class.java))
            }

            override fun onError(errorResponse: ErrorResponse) {
                Messenger.show(R.string.dialog_support_init_failed)
            }
        })

        controller.setUser(BaseFragment.user as User)
    }
}
