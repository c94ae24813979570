/*
 * Shows a feedback screen whose header image shrinks as the user scrolls, and sends the typed text
 * as a Zendesk support request. onCreate sets up a ZendeskSupportController with the user and
 * closes the fragment if that setup fails. bindViews then wires the views: ScrollHeaderHandler
 * calls scalePicture with the scroll fraction, focusing the text field refreshes the layout and
 * scrolls the field into view, and the highlighted intro text opens LegalFragment. sendFeedback
 * rejects empty text, shows progress while the request runs, then closes the fragment on success
 * or shows a dialog on failure. doneIcon, adjustLayout and refreshLayout read lateinit views, so
 * they depend on bindViews having run.
 */
package com.zalretro.passenger.ui.fragment.info

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ScrollView
import com.zalretro.common.util.Dispatcher
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.action.support.ZendeskSupportController
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.TextSpanHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.scroll.ScrollHeaderHandler
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import com.zendesk.sdk.model.CreateRequest
import com.zendesk.sdk.network.impl.ZendeskRequestProvider

class FeedbackFragment : BaseFragment() {

    /**
     * Created once with the fragment; bindViews attaches it to the intro text.
     */
    private val highlightSpan = HighlightSpan()

    private lateinit var viewImage: View
    private lateinit var viewBottom: View

    private lateinit var scrollView: ScrollView
    private lateinit var scrollHeaderHandler: ScrollHeaderHandler

    private lateinit var textSuggestion: ValidationEditText

    override fun getLayoutId(): Int
        = R.layout.fragment_feedback

    override fun getTitle(): String
        = getString(R.string.feedback_title) ?: ""

    override val statusBarColor: Int
        get() = android.R.color.transparent

    /**
     * Shows the tick only while the text field has focus and returns 0 otherwise; reading it
     * before bindViews throws because textSuggestion is lateinit.
     */
    override val doneIcon: Int
        get() {
            return if (textSuggestion.hasFocus()) R.drawable.about_feedback_done_tick else 0
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a failure matters here: it shows a message and closes the fragment, while success
        // needs nothing further.
        ZendeskSupportController(activity, object : ZendeskCallback<String>() {
            override fun onError(error: ErrorResponse?) {
                Messenger.show(R.string.dialog_support_init_failed)
                closeFragment()
            }

            override fun onSuccess(result: String?) {
                // Do Nothing
            }
        }).setUser(user)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_feedback)
    }

    override fun adjustLayout(immediately: Boolean) {
        super.adjustLayout(immediately)

        // The bottom spacer gets the scroll view's height minus the toolbar's, or minus 0 with no
        // host or toolbar; e.g. 1800 - 160 = 1640 px. This leaves enough room below the content
        // for it to scroll up under the toolbar.
        viewBottom.layoutParams.height = scrollView.height - (fragmentHost?.findToolbar()?.height ?: 0)

        // Puts the pivot at the bottom centre, so scaling shrinks the image toward its bottom
        // edge; a 400 px wide image pivots at x = 200.
        viewImage.pivotX = (viewImage.width / 2.0f)
        viewImage.pivotY = viewImage.height.toFloat()
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        val viewHeader = rootView.findViewById<View>(R.id.view_header)!!
        val viewSuggestion = rootView.findViewById<View>(R.id.view_suggestion)!!
        val introView = findTextView(R.id.text_intro_message)!!
        val sendButton = rootView.findViewById<View>(R.id.button_send)!!
        viewBottom = rootView.findViewById<View>(R.id.view_bottom)!!
        scrollView = rootView.findViewById<ScrollView>(R.id.scroll_view)!!
        viewImage = rootView.findViewById<View>(R.id.view_image)!!
        textSuggestion = rootView.findViewById<ValidationEditText>(R.id.text_suggestion)!!

        sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sendFeedback()
            }
        })

        scrollHeaderHandler = ScrollHeaderHandler(scrollView, viewHeader, ::scalePicture)

        textSuggestion.setBackgroundActiveView(viewSuggestion)
        textSuggestion.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    refreshLayout()
                    // Scroll the focused field up to just below the toolbar.
                    Dispatcher.dispatch(500L) {
                        // The field's top is measured relative to the scroll view, then the
                        // toolbar height is subtracted; with top 900 and a 160 px toolbar it
                        // scrolls to 740.
                        val scrollTo = ViewUtils.calculateObjectRectOnScreen(v, scrollView).top
                        scrollView.smoothScrollTo(0, scrollTo - (fragmentHost?.findToolbar()?.height ?: 0))
                    }
                }
            }
        })

        textSuggestion.setShowErrorDot(false)

        val introMessage = getString(R.string.feedback_message_highlighted)

        TextSpanHelper.setSpan(introView, highlightSpan, introMessage)
        TextSpanHelper.setTextColour(introView, R.color.styleColourPrimary, introMessage)
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod, so without
        // this line HighlightSpan would never fire.
        introView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun refreshLayout() {
        super.refreshLayout()
        // The layout is adjusted immediately only when the content is scrolled to the top.
        adjustLayout(scrollHeaderHandler.isScrolledToTop)
    }

    override fun onBackPressed(systemNavIntercepted: Boolean): Boolean {
        // While the field has focus, back only hides the keyboard and returns true to consume the
        // press; a second press reaches the base handling.
        return if (textSuggestion.hasFocus()) {
            ViewUtils.hideKeyboard(textSuggestion)
            refreshLayout()
            true
        } else {
            super.onBackPressed(systemNavIntercepted)
        }
    }

    fun scalePicture(scrolledPercentage: Double) {
        // Skips the change with no host or before the image is measured. The scale is 1 minus the
        // fraction, so 0.25 gives 0.75 and 1.0 gives 0.
        if (fragmentHost == null || viewImage.height <= 0) {
            return
        }

        viewImage.scaleX = (1 - scrolledPercentage).toFloat()
        viewImage.scaleY = (1 - scrolledPercentage).toFloat()
    }

    private inner class HighlightSpan : ClickableSpan() {
        override fun onClick(view: View) {
            // Returns the view to the top at full image size before opening the legal screen.
            scrollView.scrollTo(0, 0)
            scalePicture(0.0)
            showLegal()
        }
    }

    private fun showLegal() {
        // Does nothing when the fragment is detached from a host.
        val host = fragmentHost ?: return
        host.showFragment(LegalFragment())
    }

    private fun sendFeedback() {
        val feedbackText = textSuggestion.text.toString()
        // Only an empty string is rejected, so text made only of spaces is still sent.
        if (feedbackText.isEmpty()) {
            showDialog(R.string.dialog_feedback_blank_message)
            return
        }

        val provider = ZendeskRequestProvider()
        val request = CreateRequest()
        request.subject = getString(R.string.zendesk_request_feedback_subject)
        request.description = feedbackText

        // The progress indicator is shown before the asynchronous call, and each callback branch
        // hides it before closing or showing the error.
        showProgress()
        provider.createRequest(request, object : ZendeskCallback<CreateRequest>() {
            override fun onSuccess(result: CreateRequest?) {
                hideProgress()
                closeFragment()
            }

            override fun onError(error: ErrorResponse?) {
                hideProgress()
                showDialog(R.string.dialog_feedback_failed)
            }
        })
    }

    private fun showDialog(stringId: Int) {
        val dialog = MessageDialog(activity)
        dialog.setMessage(stringId)
        dialog.build().show()
    }

}
