/* Stand-in for StarrySky's InterceptCallback (com.lzx.starrysky.intercept): how an interceptor passes on or stops a play request. */
package com.lzx.starrysky.intercept;

import com.lzx.starrysky.SongInfo;

public interface InterceptCallback {
    void onNext(SongInfo songInfo);

    void onInterrupt(String msg);
}
