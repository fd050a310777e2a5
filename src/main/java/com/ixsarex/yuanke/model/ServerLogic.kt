/*
 * Data class grouping a captcha, its image URL and seria_no; it is not Serializable.
 */
package com.ixsarex.yuanke.model

data class ServerLogic(
    var captcha : String,
    var captcha_img_url :String,
    var seria_no : String

)
