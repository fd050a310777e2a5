package com.ixsarex.yuanke.model

import java.io.Serializable

/**
 * App config from "config", kept as JSON under the "config" preference. hot_search holds
 * space-separated words, url_user the registration agreement page.
 */
data class Config(
    var btn_act_img: BtnActImg?,
    var advertising_img: String?,
    var advertising_web: String?,
    var hot_search: String?,
    var url_user: String?
) : Serializable
