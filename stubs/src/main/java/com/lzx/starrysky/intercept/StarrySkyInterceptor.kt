/* Stand-in for StarrySky's StarrySkyInterceptor (com.lzx.starrysky.intercept): the shape of a play-request interceptor. */
package com.lzx.starrysky.intercept

import com.lzx.starrysky.SongInfo

abstract class StarrySkyInterceptor {
    abstract fun getTag(): String
    abstract fun process(songInfo: SongInfo?, callback: InterceptCallback)
}
