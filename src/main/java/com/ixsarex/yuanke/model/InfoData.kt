/*
 * Serializable info holder; as a plain class, equal info does not make instances equal.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

class InfoData(var info: String) : Serializable
