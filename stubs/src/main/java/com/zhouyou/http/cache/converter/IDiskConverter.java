/* Stand-in for RxEasyHttp (com.zhouyou.http): the disk-cache converter type EasyHttp.setCacheDiskConverter takes. */
package com.zhouyou.http.cache.converter;

public interface IDiskConverter {
}
