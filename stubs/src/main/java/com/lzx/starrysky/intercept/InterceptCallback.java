/* Stand-in for StarrySky's InterceptCallback (com.lzx.starrysky.intercept): how an interceptor stops a play request. */
package com.lzx.starrysky.intercept;

public interface InterceptCallback {
    void onInterrupt(String msg);
}
