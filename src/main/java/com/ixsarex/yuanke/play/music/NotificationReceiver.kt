/*
 * Opens a page when a broadcast arrives, with the page class taken from the "bundleInfo" extra and
 * the song from the "songInfo" extra. If the player's activity stack is null or empty, it launches
 * MainActivity and the target together, so the target opens above it. Otherwise it starts only the
 * target. The song id goes along as music_id, or null when there is no song.
 */
package com.ixsarex.yuanke.play.music

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.utils.getTargetClass
import com.ixsarex.yuanke.ui.MainActivity

class NotificationReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        val songInfo = intent?.getParcelableExtra<SongInfo>("songInfo")
        val bundle = intent?.getBundleExtra("bundleInfo")
        var cls: Class<*>? = null
        if (bundle != null) {
            val className = bundle.getString("targetClass")
            if (className != null) {
                cls = getTargetClass(className)
            }
        }
        // Without a target class there is no page to open.
        if (cls == null) return

        val empty = StarrySky.getActivityStack().isNullOrEmpty()
        if (empty) {// 没有存活的 Activity 时先打开 MainActivity,再打开目标页面
            val backHome = Intent(context, MainActivity::class.java)
            // A receiver's context is not an activity, so the first intent of the batch needs
            // NEW_TASK. The target intent is then stacked on top of MainActivity.
            backHome.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val toPlay = Intent(context, cls)
            toPlay.putExtra("music_id", songInfo?.songId)
            context?.startActivities(arrayOf(backHome, toPlay))
        } else {
            val toPlay = Intent(context, cls)
            toPlay.putExtra("music_id", songInfo?.songId)
            toPlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(toPlay)
        }
    }
}
