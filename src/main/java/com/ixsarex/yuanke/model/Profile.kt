/*
 * Serializable mobile and nickname pair; as a plain class, equality is by reference.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

class Profile(
    var mobile : String,
    var nickname : String
) : Serializable
