package com.ixsarex.yuanke.event

object EventCode {
    /** The vipInfo reply (User) after the H5 asks to sync the user. */
    const val SYNCUSERINFOEVENT = 0x10001
}
