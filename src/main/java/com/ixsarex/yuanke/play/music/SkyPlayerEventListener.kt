/*
 * Turns global playback stage changes into app events and progress reports. onPlaybackStageChange
 * dispatches on the stage string to one handler per stage. Each handler logs, and all but
 * buffering and stop post an EventBusEvent with a fixed code through EventMassage. Pause and stop
 * report the current song id and playing position. Completion reports the finished song's
 * duration. All reports go through lessonDone, which sends them only for logged-in users.
 */
package com.ixsarex.yuanke.play.music

import com.lzx.starrysky.GlobalPlaybackStageListener
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.manager.PlaybackStage
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.net.data.ApiService
import com.ixsarex.yuanke.utils.LogUtils

class SkyPlayerEventListener: GlobalPlaybackStageListener {

    /**
     * Buffering is dispatched here but triggers no event or report.
     */
    fun onBuffering() {

    }

    override fun onPlaybackStageChange(stage: PlaybackStage) {
        when (stage.stage) {
            "BUFFERING" -> onBuffering()
            "IDLE" -> {
                // IDLE covers both an explicit stop and a natural end, and isStop tells them
                // apart. Only completion passes on the finished song.
                if (stage.isStop) {
                    onPlayerStop()
                } else {
                    onPlayCompletion(stage.songInfo)
                }
            }
            "SWITCH" -> onMusicSwitch(stage.songInfo)
            "ERROR" -> onError(stage.errorMsg)
            "PAUSE" -> onPlayerPause()
            "PLAYING" -> onPlayerStart()
        }
    }

    fun onMusicSwitch(songInfo: SongInfo?) {
        LogUtils.d("切歌回调")
        EventMassage.sendEvent(EventBusEvent(196881,songInfo))
    }

    fun onPlayerStart() {
        LogUtils.d("开始播放")
        EventMassage.sendEvent(EventBusEvent(196884))
    }

    fun onPlayerPause() {
        LogUtils.d("暂停播放")
        EventMassage.sendEvent(EventBusEvent(196883))
        lessonDone(StarrySky.with().nowPlayingSongId, StarrySky.with().playingPosition);
    }

    fun onPlayerStop() {
        LogUtils.d("停止播放")
        lessonDone(StarrySky.with().nowPlayingSongId, StarrySky.with().playingPosition);
    }

    fun onPlayCompletion(songInfo: SongInfo?) {
        LogUtils.d("播放完成")
        EventMassage.sendEvent(EventBusEvent(196886))
        // Completion sends the full duration as progress instead of the polled position, so a
        // 300000 duration is sent as lesson_done=300000.
        lessonDone(songInfo?.songId, songInfo?.duration)
    }

    fun onError(errorMsg: String?) {
        LogUtils.e("播放出错了"+errorMsg)
        EventMassage.sendEvent(EventBusEvent(196887))
    }


    fun lessonDone(songId: String?, done: Long?) {
        LogUtils.d("播放上报" + done + ",songId:" + songId)
        if (!UserInfo.isLogin) {
            // 未登录不进行上报
            return
        }
        // Zero progress is skipped, for example a pause at position 0. Null progress is not
        // filtered here and is sent as text.
        if (done != null) {
            if (done == 0L) {
                return
            }
        }

        val map: MutableMap<String, String> = HashMap()
        map["lesson_id"] = songId.toString()  //课程id
        map["lesson_type"] = "2"  //课程类型
        map["lesson_done"] = done.toString()  //课程进度

        // The success handler is empty, so this class sends the report without acting on any
        // response.
        HttpRes.requestPost(ApiService.lessonDone, map, object : CustomCallBack<Any>() {
            override fun onSuccess(res: Any) {
            }
        })
    }
}
