package com.ixsarex.yuanke.play.music

import android.content.Context
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.intercept.InterceptCallback
import com.lzx.starrysky.intercept.StarrySkyInterceptor

class PermissionInterceptor(private val mContext: Context) : StarrySkyInterceptor() {
    override fun getTag(): String {
        return "XYPermissionInterceptor"
    }

    /**
     * A null SongInfo stops the interceptor chain through onInterrupt with a message; any other
     * goes on through onNext.
     */
    override fun process(songInfo: SongInfo?, callback: InterceptCallback) {
        if (songInfo == null) {
            callback.onInterrupt("SongInfo is null")
        } else {
            callback.onNext(songInfo)
        }
    }
}
