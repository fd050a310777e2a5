/*
 * Holds one shared Gson for writing and reading JSON.
 */
package com.ixsarex.yuanke.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtils {
    val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    /** Null for empty or unparsable JSON. */
    inline fun <reified T> fromJson(json: String?): T? =
        if (json.isNullOrEmpty()) null
        else try {
            // An anonymous TypeToken keeps T's type arguments, such as List<Article>, which a
            // plain class object would lose.
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            LogUtils.e("GsonUtils " + e.message)
            null
        }
}
