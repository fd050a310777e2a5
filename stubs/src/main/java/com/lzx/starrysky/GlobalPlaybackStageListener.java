/* Stand-in for StarrySky's GlobalPlaybackStageListener (com.lzx.starrysky): receives every playback stage change. */
package com.lzx.starrysky;

import com.lzx.starrysky.manager.PlaybackStage;

public interface GlobalPlaybackStageListener {
    void onPlaybackStageChange(PlaybackStage stage);
}
