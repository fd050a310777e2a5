/*
 * Serializable menu entry pairing menu_id with menu_name, with data-class value equality.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class Kcfl(var menu_id: String, var menu_name: String) : Serializable
