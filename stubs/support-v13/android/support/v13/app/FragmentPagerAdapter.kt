// Stand-in for the support-v13 FragmentPagerAdapter: a pager adapter over platform fragments.
package android.support.v13.app

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Keeps one fragment per page, tagged by the pager id and position, and detaches pages that leave.
 */
abstract class FragmentPagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    private var transaction: FragmentTransaction? = null
    private var primaryItem: Fragment? = null

    abstract fun getItem(position: Int): Fragment

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val transaction = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
        // The tag is built from the position itself, and this stub has no getItemId; the support
        // library's adapter tags by getItemId(position), which subclasses may override.
        val tag = "android:switcher:${container.id}:$position"
        val fragment = fragmentManager.findFragmentByTag(tag)?.also { transaction.attach(it) }
                ?: getItem(position).also { transaction.add(container.id, it, tag) }
        // Only the user-visible hint is cleared here and in setPrimaryItem; the support library's
        // adapter also sets the fragment's menu visibility alongside it.
        if (fragment !== primaryItem) fragment.userVisibleHint = false
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val transaction = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
        transaction.detach(item as Fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = item as Fragment
        if (fragment !== primaryItem) {
            primaryItem?.userVisibleHint = false
            fragment.userVisibleHint = true
            primaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        transaction?.commitNowAllowingStateLoss()
        transaction = null
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = (item as Fragment).view === view
}
