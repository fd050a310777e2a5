/*
 * Supplies one CourseTypeFagment page per Kcfl in the list, passing the Kcfl as a fragment
 * argument and using its menu_name as the tab title.
 */
package com.ixsarex.yuanke.ui.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixsarex.yuanke.model.Kcfl
import com.ixsarex.yuanke.ui.coure.CourseTypeFagment

class HomePagerAdapter(fm: FragmentManager,
                       private val mTitles: List<Kcfl>)
    : FragmentStatePagerAdapter(fm) {

    /**
     * A new fragment is built each time the pager asks; the Kcfl goes into its arguments under
     * "kcfl", so it must be Serializable and is read back by that key.
     */
    override fun getItem(position: Int): Fragment {

        val courseTypeFragment = CourseTypeFagment()
        val bundle = Bundle()
        bundle.putSerializable("kcfl",mTitles[position])
        courseTypeFragment.arguments =bundle
        return courseTypeFragment
    }


    override fun getPageTitle(position: Int): CharSequence? {
        // The list is held as given, so titles and count follow it; an index past its end throws.
        return mTitles[position].menu_name
    }

    override fun getCount(): Int {
        return mTitles.size
    }


}
