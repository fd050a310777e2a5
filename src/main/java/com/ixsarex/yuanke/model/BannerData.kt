/*
 * Carries one banner's id, title, image and link, all as serializable strings.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class BannerData(
    var banner_id : String,
    var banner_title : String,
    var banner_image : String,
    var banner_url : String
) : Serializable
