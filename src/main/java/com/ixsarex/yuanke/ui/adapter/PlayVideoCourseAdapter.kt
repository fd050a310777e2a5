/*
 * Binds each SongInfo to a catalog row that shows its name, hides the buy label and shows the play
 * label, and colors the title blue when that song is the one StarrySky reports as now playing.
 */
package com.ixsarex.yuanke.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.renrolin.xingyun.R

class PlayVideoCourseAdapter : BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.items_coure_cata_log) {

    var selectPotion = 0
    override fun convert(helper: BaseViewHolder, item: SongInfo) {
        helper.setText(R.id.tv_title, item.songName)
        helper.setGone(R.id.tv_buy, false)
        helper.setGone(R.id.tv_play, true)

        // The check runs only at bind time, so the highlight moves only when rows are rebound.
        if (item.songId == StarrySky.with().nowPlayingSongId) {
            helper.setTextColor(R.id.tv_title, Color.parseColor("#29A3F6"))
        } else {
            helper.setTextColor(R.id.tv_title, Color.parseColor("#333333"))
        }
    }


}
