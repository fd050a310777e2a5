/* Stand-in for StarrySky's PlaybackStage (com.lzx.starrysky.manager): one stage change ("PLAYING", "PAUSE", "IDLE", "SWITCH", "BUFFERING", "ERROR"). */
package com.lzx.starrysky.manager

import com.lzx.starrysky.SongInfo

class PlaybackStage(val stage: String, val isStop: Boolean, val songInfo: SongInfo?, val errorMsg: String?)
