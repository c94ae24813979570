/*
 * Lists the legal pages from LegalLinks as tappable rows built in code, each separated by a
 * one-pixel divider. Each row carries its LegalPage name as a String tag. The shared click
 * listener turns that tag back into the enum constant and passes it to openPage. openPage builds
 * the page URL and shows a LegalWebFragment through the fragment host. When hosted by
 * AboutActivity, the screen makes the activity background transparent on every resume.
 */
package com.zalretro.passenger.ui.fragment.info

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.SplytTextView
import com.zalretro.common.view.fragment.WebFragment
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.LayoutParamsFactory
import com.zalretro.passenger.util.LegalLinks
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class LegalFragment : BaseFragment() {

  /**
   * The tag must be a String that matches a LegalPage constant name exactly, because valueOf
   * throws for anything else. createRow sets the tag to match.
   */
  private val clickListener: View.OnClickListener =
      View.OnClickListener { v ->
        val tag = v.tag as String
        LegalFragment.openPage(LegalPage.valueOf(tag), fragmentHost)
      }

  override fun onResume() {
    super.onResume()
    AnalyticsTracker.trackScreen(R.string.anl_screen_legal)

    val activity = activity
    if (activity is AboutActivity) {
      activity.setBackgroundColorRes(android.R.color.transparent)
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_legal
  }

  override fun getTitle(): String {
    return getString(R.string.about_legal_terms) ?: ""
  }

  override fun getBackgroundColor(): Int {
    return android.R.color.transparent
  }

  override fun populateList(savedInstanceState: Bundle?) {
    super.populateList(savedInstanceState)

    // A divider is added before every row and once more after the last one, so N pages give 2N+1
    // children. For example, 3 pages give 7. If the list view is absent, nothing is added.
    val legalList = rootView.findViewById<View>(R.id.fragment_legal_list) as? ViewGroup
    val legalEntries = LegalLinks.getLegalPages()
    for (i in legalEntries.indices) {
      val item = legalEntries[i]
      legalList?.addView(createDivider())
      legalList?.addView(createRow(item))
    }
    legalList?.addView(createDivider())
  }

  private fun createDivider(): View {
    val divider = View(activity)
    divider.setBackgroundColor(ViewUtils.getColor(R.color.gray_25))
    divider.layoutParams = LayoutParamsFactory.linearParams(height = ViewUtils.dpToPx(1))
    return divider
  }

  /**
   * The text colour comes from an XML colour state list, so it can change with the row's pressed
   * or selected state, while the row background drawable supplies the touch feedback.
   */
  private fun createRow(legalPage: LegalPage): View {
    val context = activity
    val row = LinearLayout(context)
    row.layoutParams = LayoutParamsFactory.linearParams(
        height = ViewUtils.getDimensionPixelSize(context, R.dimen.feedback_category_height))
    row.setOnClickListener(clickListener)
    row.setBackgroundResource(R.drawable.background_about_item)
    row.gravity = Gravity.CENTER_VERTICAL
    // An enum's toString is its constant name here, which is what clickListener's valueOf expects.
    row.tag = legalPage.toString()

    val textView = SplytTextView(context)
    textView.layoutParams = LayoutParamsFactory.wrapParams()
    textView.setTextColor(ColorStateList.createFromXml(resources,
        resources.getXml(R.drawable.textcolor_about_item)))
    textView.setTextAppearance(context, R.style.textview_about_legal)
    textView.setPadding(
        ViewUtils.getDimensionPixelSize(context, R.dimen.registration_row_padding_left), 0,
        ViewUtils.getDimensionPixelSize(context, R.dimen.registration_row_padding_right), 0)
    textView.text = getString(legalPage.titleId)
    row.addView(textView)

    return row
  }

  companion object {

    /**
     * A page value p becomes "<baseUrl>/legal/p.html", and the page's titleId becomes the web
     * view's title. With a null host, nothing is shown.
     */
    fun openPage(page: LegalPage, fragmentHost: FragmentHost?) {
      val config = WebFragment.WebPageConfig()
      config.setUrl(String.format("%s/legal/%s.html", LegalLinks.baseUrl, page.page))
      config.setTitleId(page.titleId)

      val legalFragment = LegalWebFragment()
      legalFragment.setConfig(config)
      fragmentHost?.showFragment(legalFragment)
    }
  }
}
