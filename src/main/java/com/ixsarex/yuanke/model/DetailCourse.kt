/*
 * Pairs a payment flag with lessons, without data-class equality or copy.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

class DetailCourse(
    var is_pay: Boolean,
    var lessons:List<Lesson>
    ): Serializable{

}
