/*
 * BaseFragment calls setSelectedFragment on its activity each time the fragment starts or becomes
 * unhidden.
 */
package com.ixsarex.yuanke.base

interface BackHandledInterface {
    fun setSelectedFragment(selectedFragment: BaseFragment)
}
