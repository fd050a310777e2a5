/*
 * Data class pairing access and refresh tokens with their Int expiry values.
 */
package com.ixsarex.yuanke.model

data class Token(
    var access_token : String,
    var expires_time :Int,
    var refresh_expires_time :Int,
    var refresh_token :String

)
