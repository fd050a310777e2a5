/*
 * Reads and writes the app's private "yuanke" preferences through one lazily made instance. Each
 * call fetches the preferences from the application object. Each put or remove saves with apply,
 * which writes to disk in the background.
 */
package com.ixsarex.yuanke.utils

import android.content.Context
import android.content.SharedPreferences
import com.ixsarex.yuanke.YKApplication

/** The app's preferences ("yuanke"); a class with a companion so Java calls Companion.getInstance(). */
class SPUtils private constructor() {
    private val sp: SharedPreferences
        get() = YKApplication.get().getSharedPreferences("yuanke", Context.MODE_PRIVATE)

    companion object {
        private val single by lazy { SPUtils() }
        fun getInstance(): SPUtils = single
    }

    fun getString(key: String): String? = sp.getString(key, null)
    /**
     * Falls back to def when the stored value is null, so the caller always gets a String.
     */
    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)
    fun getFloat(key: String, def: Float): Float = sp.getFloat(key, def)
    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()
    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun put(key: String, value: Float) = sp.edit().putFloat(key, value).apply()
    fun remove(key: String) = sp.edit().remove(key).apply()
}
