/*
 * Reads and writes user state stored as strings in SPUtils preferences, decoding JSON with
 * GsonUtils on every property access instead of caching. Each getter reads its key fresh, so it
 * reflects the latest write. config and userInfo return null when the stored string is empty or
 * fails to parse, logging the parse error. isLogin only checks that the stored token string is
 * non-empty. Search history is a JSON list that saveUserHistory reads, appends to, dedupes and
 * writes back.
 */
package com.ixsarex.yuanke.model

import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils

object UserInfo {
    val config: Config?
        get() {
            val str: String? = SPUtils.getInstance().getString("config")
            var json: Config? = null
            if (!android.text.TextUtils.isEmpty(str)) {
                try {
                    json = GsonUtils.gson.fromJson<Config>(str, Config::class.java)
                } catch (e: Exception) {
                    android.util.Log.e("GsonUtils", e.message ?: "")
                }
            }
            return json
        }
    val isLogin: Boolean
        get() {
            val str: String? = SPUtils.getInstance().getString("loginusertoken")
            return !(str == null || str.length == 0)
        }
    val userInfo: Login?
        get() {
            val str: String? = SPUtils.getInstance().getString("UserInfo")
            var json: Login? = null
            if (!android.text.TextUtils.isEmpty(str)) {
                try {
                    json = GsonUtils.gson.fromJson<Login>(str, Login::class.java)
                } catch (e: Exception) {
                    android.util.Log.e("GsonUtils", e.message ?: "")
                }
            }
            return json
        }
    val userHistory: MutableList<String>
        get() {
            val str: String? = SPUtils.getInstance().getString("UserSearchHistoryInfo")
            var json: MutableList<String>? = null
            if (!android.text.TextUtils.isEmpty(str)) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    json = GsonUtils.gson
                        .fromJson(str, MutableList::class.java) as MutableList<String>?
                } catch (e: Exception) {
                    android.util.Log.e("GsonUtils", e.message ?: "")
                }
            }
            // An empty or unparsable value yields a new ArrayList, so saveUserHistory can add to
            // it.
            return if (json == null || json.isEmpty()) {
                java.util.ArrayList()
            } else json
        }

    fun saveUserHistory(key: String) {
        val list = userHistory
        list.add(key)
        // LinkedHashSet keeps each key at its first position, so repeating a search does not move
        // it; for example, [a, b] plus a stays [a, b].
        val linkedHashSet: LinkedHashSet<String> = LinkedHashSet<String>(list.size)
        linkedHashSet.addAll(list)
        list.clear()
        list.addAll(linkedHashSet)
        SPUtils.getInstance().put("UserSearchHistoryInfo", GsonUtils.toJson(list))
    }
}
