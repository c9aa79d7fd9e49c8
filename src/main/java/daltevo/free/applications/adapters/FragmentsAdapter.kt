/*
 * Supplies a ViewPager with the given fragments in array order and names the pages from a fixed
 * title list by the same index, so position 0 is titled Folders, 1 Audios and 2 Videos.
 */
package daltevo.free.applications.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentsAdapter(fm: FragmentManager,
                       private val context: Context,
                       private val fragments: Array<Fragment>) : FragmentPagerAdapter(fm) {

    private val TITLES = arrayOf("Folders", "Audios", "Videos")

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return TITLES[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
