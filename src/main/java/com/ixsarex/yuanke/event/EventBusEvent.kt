/*
 * A bus message, where code tells what kind of event it is (see EventCode) and data is an optional
 * payload that defaults to null.
 */
package com.ixsarex.yuanke.event

class EventBusEvent(val code: Int, val data: Any? = null)
